/*
 * Builds a linear JasperReports report from a script XML document. The constructors decode the
 * calling function, then call process(). process() reads the titles and variables, finds the
 * Master REP setup and calls setupReportDesign(). setupReportDesign() picks a setup configuration
 * (script suggestion, stored configuration, dialog or batch rules), turns its attributes into
 * output, page, font and layout settings, and loads the JRXML template. process() then builds one
 * child report per SubReport setup node and initializes everything. Later calls must come in this
 * order: buildReport() lays out the bands from a TableDriver, then compile() and fill() handle the
 * subreports first and the master last. Each report writes its filled output to a .jrprint file in
 * the work folder.
 */
package Telbetix.smeui.uireportmodule;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiform.page.UIDocBack;
import Telbetix.smeui.uiform.page.UIDocCover;
import Telbetix.smeui.uiform.page.UIPageGenerator;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uisetup.SetupUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uisetup.UISetupIntegrator;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.lowagie.text.Rectangle;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import net.sf.jasperreports.engine.JRAlignment;
import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRBreak;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGroup;
import net.sf.jasperreports.engine.JRReport;
import net.sf.jasperreports.engine.JRSortField;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignBreak;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignRectangle;
import net.sf.jasperreports.engine.design.JRDesignSortField;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignSubreport;
import net.sf.jasperreports.engine.design.JRDesignSubreportParameter;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JRDesignVariable;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Report ad alto livello
 * Describe the report layout. Suitable for linear report.
 */
public class ReportTemplate extends AbstractReport {
	/**
	 * Height given to each subreport placeholder in the detail band. It is also the step between
	 * stacked subreports in vertical layout, and it is capped by the space left in the band.
	 */
	private static final int SUB_REPORT_ELEMENT_HEIGHT = 10;
	/**
	 * Static, so every instance shares it. Each setupReportDesign run sets it from the SubDisp
	 * attribute ("V" means stacked subreports), and the latest value applies to any later
	 * buildReport call.
	 */
	private static boolean VERTICAL_LAYOUT = false;

	//Recuperati dallo script xml
	private String iReportFunction = "";
	/**
	 * Null until process() reads Titolo1 from the Service node. A Title attribute in the setup
	 * replaces it later in setupReportDesign.
	 */
	private String iTitolo1 = null;
	/**
	 * Same life cycle as the first title, fed by Titolo2 and replaced by a Subtitle attribute from
	 * the setup.
	 */
	private String iTitolo2 = null;
	
	//Specifici del setup
	private String iInfo1 = "";
	/**
	 * Info strings taken from the Info1/Info2 setup attributes and published as the PINFO1/PINFO2
	 * report variables.
	 */
	private String iInfo2 = "";
	/**
	 * Parsed script XML. Every lookup in process() and setupReportDesign reads from it; when it is
	 * null, process() does nothing.
	 */
	private Document iScriptXmlDocument = null;
	/**
	 * Child reports in script order. Each entry is either a successfully built child report or an
	 * ErrorTemplate that carries the failure text. buildReport, compile, fill and
	 * getDesignFilesPathList all walk this list in the same order.
	 */
	private ArrayList<AbstractReport> iSubReports = new ArrayList<AbstractReport>();
	/**
	 * Width assigned by a parent report's buildReport when this report is used as a subreport; -1
	 * until then.
	 */
	protected int iWidth = -1;
	
	/**
	 * buildReport removes detail text fields whose expression is $F{REPKEY} or $V{REPKEY_HEADER},
	 * so these key columns are never printed.
	 */
	public static final String KEY_COLUMN_NAME = "REPKEY";
	public static final String DECODE_COLUMN_NAME = "REPDEC";
	public static final String KEY_COLUMN_HEADER_VAR = "REPKEY_HEADER";
	public static final String DECODE_COLUMN_HEADER_VAR = "REPDEC_HEADER";

	/**
	 * Final flattened setup element (a Sec or a flat result) from which setupReportDesign read
	 * every option.
	 */
	private Element iSetupEl = null;
	/**
	 * Parent for dialogs and wait dialogs. The constructor used for nested child reports sets it
	 * to null.
	 */
	MainGuiFrame iMainFrame = null;
	/**
	 * Absolute path of the document to produce. setupReportDesign derives it from PathDir/NameFile
	 * or OutputFile and then applies extension and keyword rules.
	 */
	String iOutputFile = null;
	/**
	 * Read from OvrwGenF. When false, the chosen path is swapped for one returned by
	 * FileUtility.getNonOverwriteFile.
	 */
	boolean iOverwriteGenerated = false;
	

	/**
	 * The three constants are the possible values of iFileExistenceOnExit, selected by the Temp
	 * setup attribute.
	 */
	public static int DELETE_ON_EXIT = 0;
	public static int MANTAIN_ON_EXIT = 1;
	public static int STORE_ON_EXIT = 2;
	private int iFileExistenceOnExit = MANTAIN_ON_EXIT;
	/**
	 * Decoded calling function. Its Funzione/Metodo pair forms the key under which the setup
	 * configuration is saved and read back.
	 */
	private UIFunInputStructure iFunInpStr = null;
	private String iFormat = "A4";
	/**
	 * Field default before setupReportDesign runs. Once a setup is applied, a missing Orientation
	 * attribute yields "H".
	 */
	private String iOrientation = "V";
	private String iSubReportOrientation = "H";
	private String iCoverPath = null;
	private String iBackCoverPath = null;
	/**
	 * From NPOnBreak. It adds a page break before the master record when there are subreports, and
	 * makes the chosen groups start on a new page when there are none.
	 */
	private boolean iForceNPOnBreak = false;
	
	/**
	 * Key columns from the master setup's KeyColumn attribute. Null (no attribute, or "*ALL")
	 * means the master record header and detail are not restricted to a subset of columns.
	 */
	private String[] iKeyColumnArrs = null;
	/**
	 * MAT setup chosen by ReportUtility.getRightMATSetup for the master section. buildReport uses
	 * it as the grid setup for the TableDriver.
	 */
	private Element iSetupMasterEXBElement;
	/**
	 * Columns the TableDriver added from the setup. buildReport fills it and fill() hands it to
	 * ExbDataSource, so buildReport must run before fill.
	 */
	UIGridColumn[] iColsAddedFromSetup = null;
	
	/**
	 * In batch mode no wait dialog or setup dialog is shown, and the configuration comes from
	 * stored or suggested values.
	 */
	private boolean iBatchMode = false;
	private boolean iOpenProduce = true;
	private String iTitleFromSetup = null;
	private String iSubTitleFromSetup = null;
	private String iLogo1 = null;
	private String iLogo2 = null;
	private String iPassword = null;
	private boolean iIsCovered = false;
	/**
	 * Cached answer of isNewSetup; the flag below records whether the lookup has already been
	 * done.
	 */
	private boolean iIsNewSetup = false;
	private boolean iIsNewSetupTested = false;
	private boolean iOnlyXml = false;
	private String iContext ;

	public ReportTemplate(String aReportCode,
						  String aFunInputStructure,
						  Document aScriptXmlDocument,
						  Document aEXBXmlDocument,
						  Element aOverrideSetupEl, 
						  boolean aBatchMode,
						  boolean aInVolume) {

		// Uses the application's main frame as the dialog parent.
		this(aReportCode, aFunInputStructure, aScriptXmlDocument, aEXBXmlDocument, MainGuiFrame
				.getFramePrincipale(), aOverrideSetupEl, aBatchMode,aInVolume);
	}
	public ReportTemplate(String aReportCode,
			  String aFunInputStructure,
			  Element aOverrideSetupEl,
			  boolean aBatchMode,
			  boolean aInVolume) {

		// Delegates with a null frame and makes the script come from the function string.
		// process() uses it to build nested ReportTemplate children.
		this(aReportCode, aFunInputStructure, null,aOverrideSetupEl,aBatchMode,aInVolume);
	}

	public ReportTemplate(String aReportCode,
						  String aFunInputStructure,
									  Document aScriptXmlDocument,
									  Document aEXBXmlDocument,
									  MainGuiFrame aMainGuiFrame,
									  Element aOverrideSetupEl, 
									  boolean aBatchMode,
									  boolean aInVolume) {
		// The superclass receives the override setup element and the volume flag.
		super(aOverrideSetupEl, aInVolume);
		iBatchMode = aBatchMode;
		iMainFrame = aMainGuiFrame;
		setReportCode(aReportCode);
		setScriptXmlDocument(aScriptXmlDocument);
		setEXBXMLDocument(aEXBXmlDocument);
		// The function must be decoded before process() runs, because setupReportDesign builds the
		// setup save key from it.
		iFunInpStr =  new UIFunctionDecoder(aFunInputStructure).getFunInput();
		// process() returns false only when setupReportDesign declines. Errors reported through
		// errorSetting do not change that return value.
		setProcessOK(process());
		if(this.getReportDesign() != null)
			this.getReportDesign().setWhenNoDataType(JRReport.WHEN_NO_DATA_TYPE_ALL_SECTIONS_NO_DETAIL);
	}

    public ReportTemplate(String aReportCode,
						  String aFunInputStructure,
			  MainGuiFrame aMainFrame,
			  Element aOverrideSetupEl,
			  boolean aBatchMode, 
			  boolean aInVolume) {
	super(aOverrideSetupEl, aInVolume);
	iBatchMode = aBatchMode;
	iMainFrame = aMainFrame;
	setReportCode(aReportCode);
	iFunInpStr = new UIFunctionDecoder(aFunInputStructure).getFunInput();
	// The script XML is read through the decoded function rather than passed in.
	String vScriptXmlAsText = UIXmlProvider.readXml(iFunInpStr);
	try {
		// If parsing throws, the script document stays null, so the following process() call does
		// no work and returns true. The failure is recorded only through errorSetting.
		setScriptXmlDocument(UIXmlUtilities.buildDocumentFromXmlString(vScriptXmlAsText));
	} catch (Exception ex){
		LogManager.error(ex);
		UIReportGenerator.log(ex.toString(), false);
		errorSetting(false,"XML dello script della scheda errato: " + vScriptXmlAsText);
	}
	
	setProcessOK(process());
	// As in the other constructor, the design stays null when setup failed, so the guard avoids
	// a NullPointerException here.
	if(this.getReportDesign() != null)
		this.getReportDesign().setWhenNoDataType(JRReport.WHEN_NO_DATA_TYPE_ALL_SECTIONS_NO_DETAIL);
}
	
	
	/**
	 * Setting a path here before setupReportDesign has no lasting effect, because
	 * setupReportDesign always reassigns the output file.
	 */
	public void setOutputFile(String aFilePath) {
		iOutputFile = aFilePath;
	}
	
	public String getOutputFile() {
		return iOutputFile;
	}

	/**
	 * Runs the whole preparation. It reads the service attributes and variables, picks the Master
	 * setup and configures the design, dumps the script for inspection, builds one child report
	 * per SubReport setup, then initializes the master and children. It returns false only when
	 * setupReportDesign declines; every other problem is logged or recorded and still yields true.
	 */
	private boolean process() {
        if (getScriptXmlDocument() != null) {
			Element vServiceNode = (Element)getScriptXmlDocument().
											           getRootElement().
											           selectSingleNode("Service");
			// Funzione and, if not already set, both titles come from the Service element.
			if (vServiceNode != null) {
				iReportFunction = vServiceNode.attributeValue("Funzione");
				if (iTitolo1 == null)
					iTitolo1 = vServiceNode.attributeValue("Titolo1");
				if (iTitolo2 == null)
					iTitolo2 = vServiceNode.attributeValue("Titolo2");
			}
			
			// costruisco la lista delle variabili associate alla funzione e le carico in quelle del report
			List vVarNodesList = getScriptXmlDocument().
								 getRootElement().
								 selectNodes("Setup/Variables/SetVar");
			Iterator vIterator = vVarNodesList.iterator();
			Element vTmpNode = null;
			String vTmpValue = null;
			
			boolean vHasVariableTitolo1 = false;
			boolean vHasVariableTitolo2 = false;
			
			while(vIterator.hasNext()) {
				vTmpNode = (Element)vIterator.next();
				vTmpValue = vTmpNode.attributeValue("Sch.Var");
				if (StringUtility.isNotEmptyString(vTmpValue)){
					int vFirstIndex = StringUtility.indexOf(vTmpValue, '(');
					int vLastIndex = StringUtility.lastIndexOf(vTmpValue, ')');
					String vVarName = vTmpValue.substring(0, vFirstIndex);
					// Records whether the script already defines the titles, so the Service titles
					// below do not overwrite them.
					if("TITOLO1".equalsIgnoreCase(vVarName))
						vHasVariableTitolo1 = true;
					if("TITOLO2".equalsIgnoreCase(vVarName))
						vHasVariableTitolo2 = true;					
					String vVarValue = vTmpValue.substring(vFirstIndex+1, vLastIndex);
					addReportVariable(vVarName, vVarValue);
				}
			}
			// Falls back to the Service title. A '|' becomes CRLF so the title prints on several
			// lines: "Nord|Sud" gives two lines.
			if(!vHasVariableTitolo1) {
				String vTitolo1 = iTitolo1;
				if(iTitolo1 != null 
						&& iTitolo1.indexOf("|") > -1) 
					vTitolo1 = iTitolo1.replaceAll("\\|", "\r\n");
				addReportVariable("TITOLO1", vTitolo1);
			}
			if(!vHasVariableTitolo2) {
				String vTitolo2 = iTitolo2;
				if(iTitolo2 != null 
						&& iTitolo2.indexOf("|") > -1) 
					vTitolo2 = iTitolo2.replaceAll("\\|", "\r\n");
				addReportVariable("TITOLO2", vTitolo2);
			}
			//Add the global variables to the report variables
			TreeMap vMap = UIVariableManager.getVariableList();
			UIVariable vTmpVar = null;
			 
			Iterator vIter = vMap.keySet().iterator();
			while(vIter.hasNext()){
				Object vKey = vIter.next();
				vTmpVar = (UIVariable)vMap.get(vKey);
				String vVarCode = vTmpVar.getCodVariabile();
				if(!"*CLIPBOARD".equalsIgnoreCase(vVarCode)){
					String vVarValue = vTmpVar.getValore();
					vVarValue = vVarValue == null ? "" : vVarValue;
					if(vVarCode != null && !"".equalsIgnoreCase(vVarCode.trim())) 
						addReportVariable(vVarCode, vVarValue);
				}
			}
			
					// Scelta dei dettagli dal setup

					Element vSetupMasterElement = (Element)getScriptXmlDocument().getRootElement().
				             selectSingleNode("//Sez/Sub/MAT/Setup[@_Type = \"REP\" and @Type=\"Master\"]");
					Element vMATEEl = vSetupMasterElement != null ? vSetupMasterElement.getParent() : null;
					// ReportUtility.getRightMATSetup picks the setup of the master MAT, which
					// buildReport later uses as the grid setup.
					setSetupMasterEXBElement(ReportUtility.getRightMATSetup(vMATEEl));
					if(getSetupMasterEXBElement() != null)
			    		UIReportGenerator.log(false,"Setup Matrice trovato nel Document:\n" + getSetupMasterEXBElement().asXML());
			    	

					if(getScriptXmlDocument() != null){
			    		// The script is written to a temp file named after the generation key, and
			    		// the file is removed when the JVM exits.
			    		File vTempScriptFile = FileUtility.getFile(UIReportGenerator.REP_TMP_FOLDER,"iScriptXmlDocument_" + UIReportGenerator.getGenerationKey() + ".xml");
			    		vTempScriptFile.deleteOnExit();
			    		UIXmlUtilities.buildXmlFileFromDocument(getScriptXmlDocument(),vTempScriptFile);
					}
					
		    		if(vSetupMasterElement != null) { 

			    		Element vMasterSection = vSetupMasterElement.getParent();
						// A false result from setupReportDesign ends process() with false, so no
						// subreports are built and initialize() is not called.
						if(!setupReportDesign(vSetupMasterElement))
							return false;
	        
						// The Dati Funzione is used in one of two ways. If it names an existing
						// file, that file is loaded as the EXB data document. Otherwise it is
						// decoded as a function, which ExbDataSource runs during fill().
						Element vDatiMasterElement = (Element)vMasterSection.selectSingleNode("Dati");
			        	// The Tit of the enclosing Sub element becomes TITOLO_REPORT ("" when
			        	// absent).
			        	String vReportTitle = vMasterSection.getParent().attributeValue("Tit","");
						addReportVariable("TITOLO_REPORT",vReportTitle);
						String vEXBDataFunctionAsString = vDatiMasterElement.attributeValue("Funzione");
						Document vDoc = null;
						if(FileUtility.fileExists(vEXBDataFunctionAsString))
							vDoc  = UIXmlUtilities.buildDocumentFromXmlFile(vEXBDataFunctionAsString); 
						if(vDoc != null) {
							setEXBXMLDocument(vDoc);				
		        		} else {				        			
							UIFunInputStructure  vEXBDataFunctionAsFunInputStr = new UIFunctionDecoder(vEXBDataFunctionAsString).getFunInput();
					    	if(vEXBDataFunctionAsFunInputStr == null)
					    		errorSetting(false,"UIFunInputStructure passata \u00e8 null, " + vEXBDataFunctionAsString);
							setEXBFunction(vEXBDataFunctionAsFunInputStr);

		        		}

		        		List vSetupSubReportElementList = 
							getScriptXmlDocument().getRootElement().
				                selectNodes("//Sez/Sub/MAT/Setup[@_Type = \"REP\" and @Type=\"SubReport\"]" );

		        		// iSubReportRecursion has just been set by setupReportDesign from the
		        		// SubRepDevel attribute, so the setup decides whether child reports are
		        		// built at all.
		        		if (vSetupSubReportElementList.size() > 0 && iSubReportRecursion) {
							Element vSetupREPElement = null;
							Element vMatElement = null;		
							Element vSubElement = null;		
		        			String vSubReportJRXMLTemplate = null;
		        			String vSubReportExbFunctionAsString = null;
		        			AbstractReport vSubReportTemplate = null;
		        			String vSubReportCode = null;
		        			
			        		int i = 0;
		        			vIterator = vSetupSubReportElementList.iterator();
			        		while(vIterator.hasNext()) {
			        			vSetupREPElement = (Element)vIterator.next();
			        			
			        			Element vMATEl = vSetupREPElement.getParent();
			        			// Each child gets the setup that ReportUtility.getRightMATSetup
			        			// picks for its own MAT, which overrides the child's setup in its
			        			// constructor.
			        			Element vDefaultUserSetupEl = ReportUtility.getRightMATSetup(vMATEl);
			        			if(MainApplication.DEBUG)
					        		UIReportGenerator.log("vDefaultUserSetupEl= " + (vDefaultUserSetupEl != null ? vDefaultUserSetupEl.asXML() : "null"),false);
			        			
			        			vSubReportJRXMLTemplate = vSetupREPElement.attributeValue("Style");

	    						// A Style starting with the [USER.DIR] marker loses its leading
	    						// characters before being passed on as the child's JRXML template.
	    						if(vSubReportJRXMLTemplate.startsWith("[USER.DIR]")){
	    							vSubReportJRXMLTemplate = vSubReportJRXMLTemplate.substring(11);
	    						}
		        				vMatElement = vSetupREPElement.getParent();
		        				String vSubReportTitle = vMatElement.getParent().attributeValue("Tit","").toUpperCase();
			        			vSubReportExbFunctionAsString = ((Element)vMatElement
								        	.selectSingleNode("Dati")).attributeValue("Funzione");
		        				// sostituisco le [variabili] della funzione con variabili o campi del report
		        				String vVarName = null;
		        				// Turns each bracketed name in the child's function string into a
		        				// Java expression fragment, so the child query depends on the
		        				// current master row. Known report variables become $V{...};
		        				// anything else becomes a $F{...} field with a cleaned code.
		        				// Example: "1([CLI])" with CLI not a variable becomes 1(" +
		        				// $F{CLI} + "). The loop stops once substringBetween finds no more
		        				// brackets.
		        				while (true) {
		        					vVarName = StringUtility.substringBetween(vSubReportExbFunctionAsString, "[", "]");
		        					if (StringUtility.isEmptyString(vVarName)) {
		        						break;
		        					}
		        					String vVarValue = getReportVariableValue(vVarName);
		        					if (vVarValue != null) {
		        						vSubReportExbFunctionAsString = StringUtility.replace(vSubReportExbFunctionAsString,
		        								"[" + vVarName + "]", "\" + $V{" + vVarName + "} + \"");
		        					} else {
		        						String vCleanedVarName = ReportUtility.cleanColumnCode(vVarName);
		        						vSubReportExbFunctionAsString = StringUtility.replace(vSubReportExbFunctionAsString,
		        								"[" + vVarName + "]", "\" + $F{" + vCleanedVarName + "} + \"");
		        					}
		        				}

		        				vSubElement = vMatElement.getParent();
			        			// The code is "SUB_" plus the Sub Id plus the generation key.
			        			// buildReport also uses it as the key of the design element.
			        			vSubReportCode = "SUB_" + vSubElement.attributeValue("Id") + UIReportGenerator.getGenerationKey();
			        			//Tipo di sotto report si sceglie in base alla
				        		//funzione che lo genera
						    	vSubReportTemplate = null;
						    	// The child type depends on the function prefix. F(REP and F(EXD
						    	// give a full nested ReportTemplate, which runs its own process().
						    	// F(EXB and F([Mod] give a TableSubReportTemplate that shares this
						    	// design and copies the table styling below. Any other prefix
						    	// leaves the child null and only logs it.
						    	if(vSubReportExbFunctionAsString.startsWith("F(REP")||
								   vSubReportExbFunctionAsString.startsWith("F(EXD")) {
					        		vSubReportTemplate = new ReportTemplate(vSubReportCode,
			        								vSubReportExbFunctionAsString,
                                                    vDefaultUserSetupEl, iBatchMode, iInVolume);
						    	} else if(vSubReportExbFunctionAsString.startsWith("F(EXB") ||
								  vSubReportExbFunctionAsString.startsWith("F([Mod]")) {
			        				vSubReportTemplate = new TableSubReportTemplate(this,
					        								vSubReportCode,
					        								getReportDesign(),
					        								vSubReportJRXMLTemplate,
					        								vSubReportExbFunctionAsString,  
                                                            vDefaultUserSetupEl, iInVolume);
			        				
			        				Color vHeaderBackColor = ReportUtility.VERYLIGHT_GRAY;
			        				switch (-1){
			        				case 0:
			        					vHeaderBackColor = Color.YELLOW;
			        					break;
			        				case 1:
			        					vHeaderBackColor = Color.GREEN;
			        					break;				        				
			        				case 2:
			        					vHeaderBackColor = Color.DARK_GRAY;
			        					break;				        				
			        				case 3:
			        					vHeaderBackColor = Color.ORANGE;
			        					break;				        				
			        				case 4:
			        					vHeaderBackColor = Color.BLUE;
			        					break;				        				
			        				default:
			        					break;
			        			}
			        				((TableSubReportTemplate)vSubReportTemplate).setBackgroundHeaderColor(vHeaderBackColor);
					        		((TableSubReportTemplate)vSubReportTemplate).setNoColor(isNoColor());
					        		((TableSubReportTemplate)vSubReportTemplate).setAlternateColor(isAlternateRowColor());
					        		((TableSubReportTemplate)vSubReportTemplate).setMaxFontSize(getMaxFontSize());
				            		((TableSubReportTemplate)vSubReportTemplate).setLunRepTable(getLunRepTable());
				            		((TableSubReportTemplate)vSubReportTemplate).setCreateCellBorder(isCreateCellBorder());
				            		((TableSubReportTemplate)vSubReportTemplate).setFontDimTable(getFontDimTable());
				            		((TableSubReportTemplate)vSubReportTemplate).setCellHeightTable(getCellHeightDimTable());
				            		((TableSubReportTemplate)vSubReportTemplate).setColsWidthType(getColsWidthType());
				            		((TableSubReportTemplate)vSubReportTemplate).setCompressSpace(isCompressSpace());
				            		((TableSubReportTemplate)vSubReportTemplate).setFooterAlso(isFooterAlso());
				            		((TableSubReportTemplate)vSubReportTemplate).setExplodeGroup(getExplodeGroup());
				        			((TableSubReportTemplate)vSubReportTemplate).addReportVariable("TITOLO_SUBREPORT", vSubReportTitle);
					        		
					        		}					        	

		    	                // A failed child is replaced by an ErrorTemplate carrying its
		    	                // error status rather than dropped, so the failure text still
		    	                // appears in the generated output.
		    	                if (vSubReportTemplate == null)
		    	                	UIReportGenerator.log("SubReport " + vSubReportCode + ", funzione non gestita: " + vSubReportExbFunctionAsString, false);
		    	                else if (vSubReportTemplate.isProcessOK())
		    	                	iSubReports.add(vSubReportTemplate);
		    	                else {
		    	                	ErrorTemplate vErrorTemplate = new ErrorTemplate("SubReport "+vSubReportTemplate.getReportCode()+", errore nel costruttore. "+vSubReportTemplate.getErrorStatus(), iInVolume);
		    	                	iSubReports.add(vErrorTemplate);
		    	                }	        	
			        			
			        			i++;
			        		}
		        		}
				        //Inizializzazione di report e sottoreport
		        		UIReportGenerator.log(": ReportTemplate.initialize() start",false);
						// The wait dialog appears only in interactive mode and only if none is
						// showing. It is closed after the master initialize() whether or not this
						// method opened it.
						if(!MainGuiFrame.isActiveWaitDialog() && !isBatchMode()){
		        			MainGuiFrame.activateWaitDialog(iMainFrame);
		        		}
						initialize();
		        		if(MainGuiFrame.isActiveWaitDialog()){
		        			MainGuiFrame.deactivateWaitDialog();
		        		}
		        		// In OnlyXml mode the master is still initialized but the children are
		        		// not, matching buildReport, which does nothing in that mode.
		        		if(!isOnlyXml()){
			        		UIReportGenerator.log(": ReportTemplate.initialize() end",false); 
			        		Iterator vIter1 = iSubReports.iterator();
			        		while(vIter1.hasNext()){
			        			((AbstractReport)vIter1.next()).initialize();
			        		}
		        		}
			        	
		    	} else {
	    			// process() still returns true here; the missing Master setup is recorded only
	    			// through errorSetting.
	    			errorSetting(false,"Non trovato nodo di setup con dichiarazione \"Master\" ");
	    			UIReportGenerator.log("Non trovato nodo di setup con dichiarazione \"Master\"",false);
	    		}
        }
        return true;
	}



    public static String getAttributeValue(Element aEl,String aAttrName, String aDefaultValue){
    	if(aEl == null)
    		return null;
    	String vRetVal = aEl.attributeValue(aAttrName);
    	if(vRetVal == null){
    		Element vDomEl = null;
    		Iterator vElIter = aEl.elementIterator("Dom");
    		while(vElIter.hasNext()) {
    			vDomEl = (Element)vElIter.next();
    			if(vDomEl.attributeValue("Code", "").equalsIgnoreCase(aAttrName)){
    				Element vRis = vDomEl.element("Ris");
    				// A Dom without a Ris is skipped and the search goes on with the next Dom.
    				if(vRis != null)
    					vRetVal = vRis.attributeValue("Code", aDefaultValue);
    				else
    					continue;
    				break;
    			}
    		}
    		if(vRetVal == null)
    			vRetVal = aDefaultValue;
    	}
    	// Resolution is done only when UIVariableManager detects variable markers, so plain values
    	// are returned unchanged.
    	if(vRetVal != null && UIVariableManager.hasVariablesInside(vRetVal)){
    		vRetVal = UIVariableManager.resolveVariables(vRetVal);
    	}
    	return vRetVal;
    }
	
	
	 /**
	 * Execute trasformation in a record of type: <code>&lt;Risposte&gt;&lt;Risposta Dom="a" Ris="b"&gt;&lt;Risposta Dom="c" Ris="d"&gt;&lt;/Risposte&gt;</code> starting from: <code>&lt;Base a="b" c="d"/&gt;</code>
	 * @param aFlatEl Flat structure
	 * @return Nested structure
	 */
	 public static Element flatToNestedFormat(Element aFlatEl) {
		// A null input gives null; every attribute otherwise becomes one Risposta element, in
		// attribute order.
		if(aFlatEl == null)
			return null;

		LogManager.logSYSOUT("aFlatEl= " + aFlatEl.asXML());

		List vAttrLis = aFlatEl.attributes();

		// The nested list is built inside a throwaway <Base/> document.
		Document vRespDoc = UIXmlUtilities
			.buildDocumentFromXmlString("<Base/>");
		Element vRisposteEl = vRespDoc.getRootElement().addElement("Risposte");
	
		Iterator vAttrIter = vAttrLis.iterator();
		while (vAttrIter.hasNext()) {
			Attribute vAttr = (Attribute) vAttrIter.next();
			String vName = vAttr.getName();
			String vValue = vAttr.getValue();
			
			Element vDomEl = vRisposteEl.addElement("Risposta");
			vDomEl.addAttribute("Dom", vName);
			vDomEl.addAttribute("Ris", vValue);
		}

		LogManager.logSYSOUT("vRisposteEl= " + vRisposteEl.asXML());

		// The copy is detached from the temporary document, so callers can add it to another tree.
		return vRisposteEl.createCopy();
	}
	 
	 /**
	  * Execute trasformation in a record of type: <code>&lt;Risposta a="b" c="d"/&gt;</code> starting from: <code>&lt;Risposte&gt;&lt;Risposta Dom="a" Ris="b"&gt;&lt;Risposta Dom="c" Ris="d"&gt;&lt;/Risposte&gt;</code>
	 * @param aNestedEl Nested structure
	 * @return Flat structure
	 */
	public static Element nestedToFlatFormat(Element aNestedEl) {
		 // A null input gives null. Only direct Risposta children are read.
		 if(aNestedEl == null)
			 return null;
		 
		 @SuppressWarnings("unchecked")
		List<Element> vRispostaList = aNestedEl.elements("Risposta");
		
		Document vDoc = UIXmlUtilities
				.buildDocumentFromXmlString("<UiTelbetix/>");
		Element vRispRetEl = vDoc.getRootElement().addElement("Risposta");
		
		Iterator iter = vRispostaList.iterator();
		while (iter.hasNext()) {
			Element vRisposta = (Element)iter.next();
			String vName = vRisposta.attributeValue("Dom");
			String vValue = vRisposta.attributeValue("Ris");

			// dom4j's addAttribute replaces an existing attribute of the same name, so a later
			// Risposta with a repeated Dom overrides an earlier one.
			vRispRetEl.addAttribute(vName, vValue);
		}
		LogManager.logSYSOUT("vRisposteEl= " + vRispRetEl.asXML());

		// A detached copy is returned, for the same reason as in flatToNestedFormat.
		return vRispRetEl.createCopy();
	}

	 /**
	  * Build the dialog to manage the configuration for one report, once configured return the structure
	  * @param aMainGuiFrame parent
	  * @param aSuggDoc of type <code>&lt;UiTelbetix&gt;&lt;Setup&gt;&lt;SP&gt;&lt;Dati&gt;&lt;SecList&gt;</code>
	  * @param aIsEditable: editable
	  * @param aSaveKey: key for the configuration ambient
	  * @return the configuration structure
	  */
	public Element askForReportSetupElement(MainGuiFrame aMainGuiFrame,
			Document aSuggDoc, boolean aIsEditable, String aSaveKey) {
		
		String vXmlAsString = null;
		// A serialization IOException is only logged; the dialog then opens with no suggestion.
		try {
			vXmlAsString = aSuggDoc != null ? UIXmlUtilities
					.writeToStringFromDocument(aSuggDoc) : null;
			if(MainApplication.DEBUG){
				LogManager.logSYSOUT("Suggerimento a G30:\n"
								+ vXmlAsString);
			}

		} catch (IOException ex) {
			LogManager.error(ex);
		}

		// The dialog runs script EDT_SCH on section S.FRM.REP, or on G.FRM.REP when isNewSetup
		// reports the newer setup object.
		String vScript = "EDT_SCH";
		String[] vSezArr = {"S.FRM.REP"};

		String vCfgConfName = "**";

		String vCfgUserName = MainGuiFrame.getUser();
		// The environment name for the saved configuration is the context read from Setup/Program.
		String vCfgAmbName = getContext();

		// RIS(1) and RFLAT(1) are always passed. Only MODSET changes: "RIS(1)RFLAT(1)MODSET(W)"
		// for an editable dialog, MODSET(R) for read-only.
		String vG30DialogParameter = "RIS(1)" + "RFLAT(1)MODSET(" + (aIsEditable ? "W)" : "R)");

		// A non-blank save key replaces "**" as the configuration name.
		if(aSaveKey != null && !"".equalsIgnoreCase(aSaveKey.trim())){
			vCfgConfName = aSaveKey;
		}

		if (isNewSetup()) {
			vSezArr = new String[] { "G.FRM.REP" };
	    }

		UIFunInputStructure vFun = SetupUtility.paramsToFun(     
				"GES.EDT",
				vG30DialogParameter,
				new Oggetto("RE", "U-", "REP.SET", "Setup REP"),
				vCfgAmbName,
				vCfgUserName,
				vCfgConfName,
				null,
				vXmlAsString,
				new Oggetto("RE", "L-", vScript, "Configuratore REP"), vSezArr);
		
		// The calling function's graphic setup is passed on to the dialog function.
		if(iFunInpStr != null) {
			vFun.setSetupGrafico(iFunInpStr.getSetupGrafico());
		}
		
		// The wait dialog is closed before the setup dialog opens. It is reopened only when a
		// usable result comes back.
		MainGuiFrame.deactivateWaitDialog();
		UIDialogSetupEngine vDlg = new UIDialogSetupEngine(aMainGuiFrame, MainGuiFrame
				.getFocusedGuiFrame(), vFun);
		
		String vResult = vDlg.getResult();
		
			// A null result, the empty-XML marker or batch mode all give null, which
			// setupReportDesign treats as a cancelled setup and answers with false.
			if(vResult != null
					&& !UIDialogSetupEngine.EMPTY_XML
					.equalsIgnoreCase(vResult)
					&& !isBatchMode()){
				MainGuiFrame.activateWaitDialog(aMainGuiFrame);
				return UIXmlUtilities.buildElementFromString(vResult);
			}
		return null;
	}

/**
 * Resolves the setup configuration and applies it to the template. The steps run in order: program
 * flags, REP node lookup, optional completion by UISetupIntegrator, suggestion, choice of the
 * final result, merging of Sec sections, then output, style, template and page geometry. It
 * returns false when the dialog is cancelled, when no setup node results, or when the main
 * template cannot be loaded.
 */
private boolean setupReportDesign(Element aSetupMasterElement) {

    Element vSetupMasterElement = aSetupMasterElement;
    Element vSuggEl = null;
	 // Setup/Program supplies the context and the Show/Edit/Override flags; it is copied so later
	 // lookups never change the script.
	 Element vSetupProgramNode = (Element) getScriptXmlDocument()
	 .getRootElement().selectSingleNode("Setup/Program");
	 
	String vContext = "";

	if (vSetupProgramNode != null) {
		vSetupProgramNode = vSetupProgramNode.createCopy();
		vContext = vSetupProgramNode.attributeValue("Context","");
	}
	setContext(vContext);

	boolean vEditSetup = true;
	boolean vShowSetup = true;
	
	Element vSetupProgramToManage = null;
	if(vSetupProgramNode != null) {

		// Only the Show/Edit attributes are sent. The children are detached from a copy so
		// UISetupIntegrator completes a bare <Program/> under SET.PGM. A null answer leaves both
		// flags true.
		vSetupProgramToManage = vSetupProgramNode.createCopy();
		ArrayList vChildList = new ArrayList(vSetupProgramToManage.elements());
		Iterator vChildIter = vChildList.iterator();
		while (vChildIter.hasNext()) {
			Element vChild = (Element) vChildIter.next();
			vChild.detach();
		}
		
		String vOldEditSetupValue = vSetupProgramToManage.attributeValue("Edit","Yes");
		String vOldShowSetupValue = vSetupProgramToManage.attributeValue("Show","Yes");
		

		Element vSetupProgramManaged = UISetupIntegrator.getCompletedSetup(
				iMainFrame, "SET.PGM", getContext(), 
				UIXmlUtilities.buildElementFromString(
								"<Program Show=\"" + vOldShowSetupValue + "\" Edit=\"" + vOldEditSetupValue + "\"/>"));
		
		
		vEditSetup = vSetupProgramManaged == null ? true : vSetupProgramManaged.attributeValue("Edit","Yes").equalsIgnoreCase("Yes");
		vShowSetup = vSetupProgramManaged == null ? true : vSetupProgramManaged.attributeValue("Show","Yes").equalsIgnoreCase("Yes"); 

	}
	
	// The REP node is searched for in this order: REP/SecList, then FRM/REP, then the first FRM
	// child whose Type is REP.
	Element vREPNode = vSetupProgramNode == null ? null : (Element) vSetupProgramNode
			.selectSingleNode("REP/SecList");
	// The lookups below run only when the script has a Setup/Program node.
	if (vREPNode == null && vSetupProgramNode != null)
		vREPNode = (Element) vSetupProgramNode.selectSingleNode("FRM/REP");

	if (vREPNode == null && vSetupProgramNode != null) {
		ArrayList vTestList = new ArrayList(vSetupProgramNode.elements("FRM"));
		Iterator iterator = vTestList.iterator();
		Element vSingleTest = null;
		while (iterator.hasNext()) {
			vSingleTest = (Element) iterator.next();
			if (vSingleTest != null
					&& vSingleTest.attributeValue("Type", "")
							.equalsIgnoreCase("REP")) {
				vREPNode = vSingleTest;
				break;
			}
		}
	}

	
	
	// Override defaults to Yes, including when there is no Program node. The REP node is then
	// created if missing and completed by UISetupIntegrator under FRM for the current context.
	if (UIXmlUtilities.isPositiveAttribute(vSetupProgramNode == null ? "Yes" : vSetupProgramNode
			.attributeValue("Override", "Yes"))) {
		if (vREPNode == null) {
			vREPNode = UIXmlUtilities.buildElementFromString("<FRM Type=\"REP\"/>");
		} else {
			String vName = vREPNode.attributeValue("Nam");
			if(vName == null)
				vName = "A01";
			vREPNode.addAttribute("Type", "REP");
		}
		Document vXmlDocument = getEXBXMLDocument();
		Element vSetupEl = null;
		Element vSetupProgramEl = null;
		 Element vSetupProgramEXBEl = null;
		 Element vSetupProgramEXBSetupEl = null;
		if (vXmlDocument != null) {
			vSetupEl = vXmlDocument.getRootElement()
					.element("Setup");
			if(vSetupEl != null){
				 vSetupProgramEl = vSetupEl.element("Program");
				if(vSetupProgramEl != null) {
					vSetupProgramEXBEl = vSetupProgramEl.element("EXB");
					if(vSetupProgramEXBEl != null)
						vSetupProgramEXBSetupEl = vSetupProgramEXBEl.element("Setup");
				}
			}
		}
		vREPNode = UISetupIntegrator.getCompletedSetup(iMainFrame,"FRM", getContext(), vREPNode);
	}
	
	Document vRespDoc = null;
	String vDialogRepresentation = null;
	// A flat REP node (not a SecList, no SP child) is turned into the nested suggestion format.
	// Otherwise the suggestion is SP/Dati/SecList when an SP child exists, or the node itself.
	// Rapp is read lower-cased for the later mode checks.
	if (vSuggEl == null && vREPNode != null
			&& !"SecList".equalsIgnoreCase(vREPNode.getName())
			&& vREPNode.element("SP") == null) {
		// struttura piatta: la trasformo in quella annidata
		vSuggEl = flatToNestedFormat(vREPNode);
	} else if (vREPNode != null) {
		
		vDialogRepresentation = vREPNode.attributeValue("Rapp");
		if(vDialogRepresentation != null)
			vDialogRepresentation = vDialogRepresentation.toLowerCase();
		
		if (vREPNode.element("SP") != null) {
			Element vSPElement = vREPNode.element("SP");
			if (vSPElement != null) {
				Element vSPDatiElement = vSPElement.element("Dati");
				if (vSPDatiElement != null) {
					Element vSecList = vSPDatiElement.element("SecList");
					if (vSecList != null) {
						vSuggEl = vSecList.createCopy();
					}
				}
			}
		} else {
			vSuggEl = vREPNode.createCopy();
		}
	}

	// The save key has the form "Funzione/Metodo"; for example function GES with method LIS gives
	// "GES/LIS". Without a decoded function the configuration name falls back to "**".
	String vSetupSaveKey = iFunInpStr != null ? iFunInpStr
			.getFunzione()
			+ "/" + iFunInpStr.getMetodo()
			: null;

	Document vSuggDoc = null;
	// The suggestion is wrapped in a <UiTelbetix/> root, which is the document shape
	// askForReportSetupElement expects.
	if(vSuggEl != null){
		vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString("<UiTelbetix/>");
		vSuggDoc.getRootElement().add(vSuggEl);
		if (MainApplication.DEBUG) {
			UIReportGenerator.log("Suggerimenti: " + (vSuggDoc != null ? vSuggDoc.asXML()	: null), false);
		}
	} else {
		// With no suggestion, the stored configuration is queried. If it is empty, the default
		// DEFAULT_REPORT_SETUP_2 document becomes the suggestion, so the dialog still opens with
		// values.
		String vCfgConfName = vSetupSaveKey != null ? vSetupSaveKey	: "**";
		String vCfgUserName = MainGuiFrame.getUser();
		String vCfgAmbName = MainGuiFrame.getDescAmbiente();
		
		String vTestResult = UIDialogSetupEngine.execAction(new UIFunctionDecoder(
				"F(INT;JA_00_01;ACT.GET) 1(RE;U-;REP.SET)2(**;;"
						+ vCfgAmbName + ") 3(OJ;*USRPRF;"
						+ vCfgUserName + ") 4(**;;"
						+ vCfgConfName + ") P(RIS(1))")
				.getFunInput());
	
		Document vTestRespDoc = UIXmlUtilities
				.buildDocumentFromXmlString(vTestResult);
		
	
		if (UIG30Utility.isEmptyCfg(vTestRespDoc)){
			vSuggDoc = DEFAULT_REPORT_SETUP_2;
		}
	}
		String vResult = null;
		String vCfgConfName = vSetupSaveKey != null ? vSetupSaveKey : "**";
		String vCfgUserName = MainGuiFrame.getUser();
		String vCfgAmbName = MainGuiFrame.getDescAmbiente();
				// The result source is chosen in this order. Rapp "h" uses the suggestion without
				// a dialog. In batch mode the source is the stored configuration when there is no
				// suggestion, the flattened Risposte, or the raw suggestion. A hidden setup with
				// no suggestion reads the stored configuration. A visible setup opens the dialog.
				// Otherwise the suggestion's Risposte are flattened.
				if("H".equalsIgnoreCase(vDialogRepresentation)){
					vResult = "<UiTelbetix>" + vSuggEl.asXML() + "</UiTelbetix>";
				} else if(isBatchMode()) {
					if(vSuggDoc == null)
						vResult = UIDialogSetupEngine	.execAction(new UIFunctionDecoder(
								"F(INT;JA_00_01;ACT.GET) 1(RE;U-;REP.SET) 2(**;;"
										+ vCfgAmbName + ") 3(OJ;*USRPRF;"
										+ vCfgUserName + ") 4(**;;"
										+ vCfgConfName + ") P(RIS(1))")
								.getFunInput());
					else if(vSuggDoc != null && vSuggDoc.getRootElement().element("Risposte") != null){
						Element vEl = vSuggDoc.getRootElement().element("Risposte");
						Element vElResult = nestedToFlatFormat(vEl);
						
						if (vElResult != null)
							vResult = vElResult.asXML();
					}
					else
						vResult = "<UiTelbetix>" + vSuggEl.asXML() + "</UiTelbetix>";
				} else if (vSuggDoc == null && !vShowSetup) {
					vResult = UIDialogSetupEngine.execAction(new UIFunctionDecoder(
							"F(INT;JA_00_01;ACT.GET) 1(RE;U-;REP.SET) 2(**;;"
							+ vCfgAmbName + ") 3(OJ;*USRPRF;"
							+ vCfgUserName + ") 4(**;;"
							+ vCfgConfName + ") P(RIS(1))")
							.getFunInput());
			
				} else if(vShowSetup){
					// The dialog is editable when Rapp is "r" or the program allows editing. Its
					// save key is the REP node's Name attribute, defaulting to the context.
					Element vSetupEl = askForReportSetupElement(iMainFrame,
							vSuggDoc, "R".equalsIgnoreCase(vDialogRepresentation)
							|| vEditSetup, vREPNode != null ? vREPNode.attributeValue("Name", getContext()) :
								getContext());
					
					// A dialog result with at most one child element counts as a cancellation and
					// aborts the setup with false.
					if(vSetupEl != null && vSetupEl.elements().size() > 1)
						vResult = vSetupEl.asXML();
					else
						return false;
				} else if(vSuggDoc != null && vSuggDoc.getRootElement().element("Risposte") != null){
					Element vEl = vSuggDoc.getRootElement().element("Risposte");
					Element vElResult = nestedToFlatFormat(vEl);
					
					if(vElResult != null)
						vResult = vElResult.asXML();
				}
			if(MainApplication.DEBUG){
				UIReportGenerator.log("vResult= " + vResult,false);
			}
		vRespDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);

		/*
		 * Se la configurazione contiene piu' sezioni SecList/Sec,
		 * le loro domande vengono unite in un'unica Sec.
		 */
		if (!UIG30Utility.isEmptyCfg(vRespDoc)) {
			Element vRootEl = vRespDoc.getRootElement();
			Element vSecListEl = vRootEl != null ? vRootEl.element("SecList")
					: null;
			ArrayList vList = vSecListEl != null ? new ArrayList(vSecListEl
					.elements("Sec")) : null;
			if (vList != null && vList.size() > 1) {
				// Several Sec sections are merged into one new <Sec/> holding copies of every Dom
				// in section order. getAttributeValue then finds each option in a single place.
				vREPNode = UIXmlUtilities.buildElementFromString("<Sec/>");
				Iterator vListIter = vList.listIterator();
				while (vListIter.hasNext()) {
					List vDomList = ((Element) vListIter.next())
							.elements("Dom");
					Iterator vDomIter = vDomList.listIterator();
					while (vDomIter.hasNext())
						vREPNode.add(((Element) vDomIter.next())
								.createCopy());
				}
			} else {
				// A single Sec section is used directly.
				vREPNode = vSecListEl != null ? vSecListEl.element("Sec")
						: null;
			}
		} else {
			// An empty configuration means the result is already flat (a flattened Risposta or a
			// stored flat record), so its root element is used as the setup node.
			if (vResult != null) {
				vREPNode = UIXmlUtilities.buildDocumentFromXmlString(vResult)
						.getRootElement();
			} else
				vREPNode = null;
	}

	// Everything below applies only when a setup node exists; otherwise the method returns false.
	if (vREPNode != null) {
		LogManager.log(UIReportGenerator.getLogCode(), LogManager.T_INFO,
				"Setup su cui genero report: " + vREPNode.asXML());
		
		if(isBatchMode()	&& !"H".equalsIgnoreCase(vDialogRepresentation)){
		}
		iSetupEl = vREPNode;
		
		// Each option comes through getAttributeValue, so it may be an attribute or a Dom/Ris
		// answer, and it may contain variables.
		iFormat = getAttributeValue(vREPNode, "Format", "A4");
		
		iOrientation = getAttributeValue(vREPNode, "Orientation", "H");
		
		String vTMargin = getAttributeValue(vREPNode,"TMargin", "50");
				
		String vBMargin = getAttributeValue(vREPNode,"BMargin", "40");
		
		String vLMargin = getAttributeValue(vREPNode,"LMargin", "60");
		
		
		String vRMargin = getAttributeValue(vREPNode,"RMargin", "40");
		
		
		String vColumnCount = getAttributeValue(vREPNode,"ColumnCount", "1");		
		
		String vColumnSpacing = getAttributeValue(vREPNode,"ColumnSpacing", "0");		
		
		String vTitleNewPage = getAttributeValue(vREPNode,"TitleNewPage", "No");

		String vTemplateName = getAttributeValue(vREPNode,"Template", null);
		
		String vOnlyXml = getAttributeValue(vREPNode,"OnlyXml", "No");
		
		String vTemplatePath = getAttributeValue(vREPNode,"TemplatePath", null);
		
		// When the setup does not say, UIReportGenerator.FILE_LOCK_CHECKING decides whether the
		// destination file is checked for locks.
		boolean vAvoidFileLocking = UIXmlUtilities.isPositiveAttribute(
										getAttributeValue(vREPNode,
												"AvoidFLck", UIReportGenerator.FILE_LOCK_CHECKING ? "Yes" : "No"));
		if(vAvoidFileLocking) {
			LogManager.logSYSOUT("Richiesta generazione report con controllo allocazione file destinazione");
		}
		
		iOnlyXml = UIXmlUtilities.isPositiveAttribute(vOnlyXml);	
		
		// An explicit TemplatePath goes to the inherited declared template file.
		if(vTemplatePath != null) 
			iDeclaredTemplateFile = FileUtility.getFile(vTemplatePath);
		
			// With the new setup the path comes from PathDir and NameFile. "*BLANKS" in PathDir
			// means the temp folder. The default name is REP_<generation key>.pdf. A name without
			// .pdf, .xls or .html gets ".pdf" appended.
			if(isNewSetup()) {
				String vPathDir = getAttributeValue(vREPNode,"PathDir", UIReportGenerator.REP_TMP_FOLDER);
				if("*BLANKS".equalsIgnoreCase(vPathDir)){
					vPathDir = UIReportGenerator.REP_TMP_FOLDER;
				}
				String vNameFile = getAttributeValue(vREPNode,"NameFile", "REP_" + UIReportGenerator.getGenerationKey() + ".pdf");
				if (!vNameFile.toLowerCase().endsWith(".pdf") &&
						!vNameFile.toLowerCase().endsWith(".xls") &&
						!vNameFile.toLowerCase().endsWith(".html")) 
					vNameFile = vNameFile.concat(".pdf");
				if("*BLANKS".equalsIgnoreCase(vNameFile)){
					vNameFile = null;
				}else 
					if(vNameFile != null) {
						vNameFile = FileUtility.validateStringAsPath(vNameFile);
					}
				// If FileUtility returns no file, the destination is logged as unreachable and the
				// output path is left as it was, for the keyword rules below to settle.
				File vOutFile = FileUtility.getFile(vPathDir,vNameFile, !vAvoidFileLocking, true);
				if(vOutFile != null) {
					setOutputFile(vOutFile.getAbsolutePath());
				} else {
					LogManager.logSYSOUT("Percorso di destinazione della generazione PDF non accessibile, cartella " + vPathDir + " file " + vNameFile);
				}
						
			} else {
				// With the old setup the path comes straight from OutputFile, and "*BLANKS" clears
				// it.
				setOutputFile(getAttributeValue(vREPNode,"OutputFile", null));
				if("*BLANKS".equalsIgnoreCase(iOutputFile)){
					setOutputFile(null);
				}
			}
			
			// An output file without a known extension gets ".pdf" appended. Empty values and
			// the bare keywords are left for the keyword checks below.
			if (iOutputFile != null && !"".equals(iOutputFile) &&
									   !iOutputFile.toLowerCase().matches("pdf|html?|xlsx?|jrprint") &&
									   !iOutputFile.toLowerCase().endsWith(".pdf") &&
									   !iOutputFile.toLowerCase().endsWith(".xls") &&
									   !iOutputFile.toLowerCase().endsWith(".html"))  
				setOutputFile(FileUtility.getFile(iOutputFile.concat(".pdf"), vAvoidFileLocking).getAbsolutePath());
			// A null, empty or "PDF" output becomes REP.pdf in the temp folder. The bare keywords
			// html/htm, xls/xlsx and jrprint give REP.html, REP.xls and REP.jrprint there.
			if ("PDF".equalsIgnoreCase(iOutputFile) 
					|| "".equalsIgnoreCase(iOutputFile) 
					|| iOutputFile == null) {
				setOutputFile(FileUtility.getFile(
						UIReportGenerator.REP_TMP_FOLDER, "REP.pdf", vAvoidFileLocking).getAbsolutePath());
			} else if ("html".equalsIgnoreCase(iOutputFile)
					|| "htm".equalsIgnoreCase(iOutputFile)) {
				setOutputFile(FileUtility.getFile(
						UIReportGenerator.REP_TMP_FOLDER, "REP.html", vAvoidFileLocking)
						.getAbsolutePath());
			} else if ("xls".equalsIgnoreCase(iOutputFile)
					|| "xlsx".equalsIgnoreCase(iOutputFile)) {
				setOutputFile(FileUtility.getFile(
						UIReportGenerator.REP_TMP_FOLDER, "REP.xls", vAvoidFileLocking).getAbsolutePath());
			} else if ("jrprint".equalsIgnoreCase(iOutputFile)) {
				setOutputFile(FileUtility.getFile(
						UIReportGenerator.REP_TMP_FOLDER, "REP.jrprint", vAvoidFileLocking)
						.getAbsolutePath());
			}
			
			
			if (iOutputFile == null) {
				String vDir = getAttributeValue(vREPNode,"PathDir", "");
				if (!vDir.endsWith("\\") && !vDir.endsWith("/"))
					if (vDir.indexOf("\\") > -1)
						vDir += "\\";
					else
						vDir += "/";
				SimpleDateFormat vDateFormatter = new SimpleDateFormat(
						"yyyyMMddHHmmssSSS");
				String vSuffix = vDateFormatter.format(GregorianCalendar
						.getInstance().getTime());
				String vNameFile = getAttributeValue(vREPNode,"NameFile", "REP_" + vSuffix + ".pdf");
				setOutputFile(FileUtility.getFile(vDir + vNameFile, vAvoidFileLocking).getAbsolutePath());
			}

			iOverwriteGenerated = getAttributeValue(vREPNode,"OvrwGenF", "No").equalsIgnoreCase("Yes");

			// Temp selects what happens to the produced file on exit: a positive value means
			// delete, "Store" means store, anything else means keep.
			String vFileExistence =  getAttributeValue(vREPNode,"Temp", "No");
			if (UIXmlUtilities.isPositiveAttribute(vFileExistence)) {
				iFileExistenceOnExit = DELETE_ON_EXIT;
			} else if ("Store".equalsIgnoreCase(vFileExistence)) {
				iFileExistenceOnExit = STORE_ON_EXIT;
			} else {
				iFileExistenceOnExit = MANTAIN_ON_EXIT;
			}

			if (!iOverwriteGenerated) {
				// When overwriting is off, the path is replaced by FileUtility's non-overwriting
				// variant; a null answer keeps the current path.
				File vOutputFile = FileUtility.getNonOverwriteFile(iOutputFile);
				if (vOutputFile != null) {
					setOutputFile(vOutputFile.getAbsolutePath());
				}
			}
			iPassword = getAttributeValue(vREPNode,"Password", null);
			// Any Copertina value other than "No" (ignoring case) marks the document as covered.
			iIsCovered = !getAttributeValue(vREPNode,"Copertina", "Yes").equalsIgnoreCase("No");
			String vNumericColumnSpaceAdditionValue = getAttributeValue(vREPNode,"NumColAdd", "1");
			try {
				setNumericColumnSpaceAddition(Integer
						.parseInt(vNumericColumnSpaceAdditionValue));
			} catch (NumberFormatException ex) {
			
				// A non-numeric NumColAdd stores -1.
				setNumericColumnSpaceAddition(-1);
			}
			iSubReportOrientation = getAttributeValue(vREPNode,"SubDisp", "H");
			iForceNPOnBreak = UIXmlUtilities
					.isPositiveAttribute(getAttributeValue(vREPNode,"NPOnBreak", "No"));
			iExplodeGroup = getAttributeValue(vREPNode,"GrpExplode", "Si");
			iNoColor = !getAttributeValue(vREPNode,"NoColor", "No")
					.equalsIgnoreCase("No");
			// These flags are read with positive defaults ("Si"), so they are on unless the setup
			// turns them off.
			iAlternateRowColor = UIXmlUtilities.isPositiveAttribute(getAttributeValue(vREPNode,"AlterRowColor", "Si"));
			iOverrideDet = UIXmlUtilities.isPositiveAttribute(getAttributeValue(vREPNode,"OverrideDet", "Si"));
			iColsWidthType = getAttributeValue(vREPNode,
					"ColWidthType", COL_WID_TYPE_PERCLUN);
			iUseColsWidth = UIXmlUtilities.isPositiveAttribute(getAttributeValue(vREPNode,
					"UseColsWidth", "No"));
			iCreateCellBorder = UIXmlUtilities.isPositiveAttribute(getAttributeValue(vREPNode,
					"CellBorder", "No"));

			// SubRepDevel is read here, before process() checks it, which lets the setup switch
			// off building child reports.
			iSubReportRecursion = UIXmlUtilities.isPositiveAttribute(getAttributeValue(vREPNode,
					"SubRepDevel", "Si"));

			iCompressSpace = UIXmlUtilities.isPositiveAttribute(getAttributeValue(vREPNode,
					"CompressSpace", "Si"));
			setFooterAlso(UIXmlUtilities.isPositiveAttribute(getAttributeValue(vREPNode,
					"FooterAlso", "Si")));
			iShowFilterString = UIXmlUtilities.isPositiveAttribute(getAttributeValue(vREPNode,
					"ShowFilter", "No"));
			iOpenProduce = UIXmlUtilities.isPositiveAttribute(getAttributeValue(vREPNode,
					"OpenDoc", "Si"));
			
			// With OpenDoc off, the wait dialog is closed at once through the boolean overload.
			if(!iOpenProduce) {
				MainGuiFrame.deactivateWaitDialog(true);
			}
			
			setCoverPath(getAttributeValue(vREPNode,"CoverPath", null));
			String vTitleFromSetup = getAttributeValue(vREPNode,"Title", null);
			String vSubTitleFromSetup = getAttributeValue(vREPNode,"Subtitle", null);
			String vInfo1 = getAttributeValue(vREPNode,"Info1", "");
			String vInfo2 = getAttributeValue(vREPNode,"Info2", "");
			String vLogo1 = getAttributeValue(vREPNode,"PLGO1", "");
			String vLogo2 = getAttributeValue(vREPNode,"PLGO2", "");   
			// PagTot becomes the PAG_IND variable as "true" or "false". Only an explicit "No"
			// gives false.
			boolean vPagInd = !getAttributeValue(vREPNode,"PagTot", "Yes").equalsIgnoreCase("No");
			
			addReportVariable("PAG_IND", new Boolean(vPagInd).toString());

			
			// A setup Title replaces the script title. TITOLO1 is rewritten when the setup gives a
			// title or the variable is still empty, so a SetVar title survives unless the setup
			// overrides it.
			if (vTitleFromSetup != null) //Setting from setup has precedence
			   iTitolo1 = vTitleFromSetup;
			String vValue1 = getReportVariableValue("TITOLO1");
			if (StringUtility.isEmptyString(vValue1)
				|| vTitleFromSetup != null)
				addReportVariable("TITOLO1", iTitolo1);

			if (vSubTitleFromSetup != null)//Setting from setup has precedence
				iTitolo2 = vSubTitleFromSetup;
			String vValue2 = getReportVariableValue("TITOLO2");
			if (StringUtility.isEmptyString(vValue2)
				|| vSubTitleFromSetup != null)
			addReportVariable("TITOLO2", iTitolo2);

			// Both Info values default to "", so PINFO1 and PINFO2 are still registered, as empty
			// strings, when the setup does not set them.
			if (vInfo1 != null){
				iInfo1 = vInfo1;
				addReportVariable("PINFO1", iInfo1);
			}

			if (vInfo2 != null){
				iInfo2 = vInfo2;
				addReportVariable("PINFO2", iInfo2);
			}

			iLogo1 = vLogo1;
			addReportVariable("PLGO1", iLogo1);
			iLogo2 = vLogo2;
			addReportVariable("PLGO2", iLogo2);
					
			try {
				// MaxFontSize defaults to 12, and a non-numeric value also falls back to 12. It is
				// also the default detail font size further down.
				iMaxFontSize = Integer.parseInt(getAttributeValue(vREPNode,"MaxFontSize", String.valueOf(12)));
			} catch (NumberFormatException e) {
				iMaxFontSize = 12;
			}

			String vMinColLun = getAttributeValue(vREPNode,"MinColLun", "-1");
			try {
				int vMinColLunInt = Integer.parseInt(vMinColLun);
				// MIN_COLUMN_SLICE is a static TableDriver field, so this value applies to every
				// report built afterwards. A non-numeric value leaves it unchanged.
				TableDriver.MIN_COLUMN_SLICE = vMinColLunInt;
			} catch (NumberFormatException e) {
			}

			// RepLun is a pipe-separated list of per-column lengths written "COL=LEN" or
			// "COL(LEN)". "A=10|B(20)" stores A→"10" and B→"20" under cleaned column codes.
			// Lengths are stored as text without checks.
			String vRepLunString = getAttributeValue(vREPNode,"RepLun", "");
			
			if (!"".equalsIgnoreCase(vRepLunString)) {			
				String[] vSplitted = ReportUtility.splitAndCleanColumnCode(vRepLunString,"\\|");
				String vSingleLunDef = null;
				for (int i = 0; i < vSplitted.length; i++) {
					vSingleLunDef = vSplitted[i];
					if(vSingleLunDef.indexOf("=") > -1) { //Separatore =
						String[] vComps =  vSingleLunDef.split("=");
						if (vComps.length > 1){
							iLunRepTable.put(ReportUtility.cleanColumnCode(vComps[0]), vComps[1]);
						}
					} else { //Parentesi
						String[] vComps =  vSingleLunDef.split("\\(");
						if (vComps.length > 1){
							String vValue = vComps[1].indexOf(")") > -1 ? vComps[1].substring(0, vComps[1].indexOf(")")) : vComps[1];
							iLunRepTable
									.put(ReportUtility.cleanColumnCode(vComps[0]),
											vValue);
						}
					}
				}
					
			}

			// BrkGrp lists the group names (pipe-separated and cleaned against the grid) at which
			// buildReport forces a page break. An empty list means the first group.
			String vBreakingGroup = getAttributeValue(vREPNode,"BrkGrp", "");

			if (!"".equalsIgnoreCase(vBreakingGroup)) {
				String[] vSplitted = ReportUtility.splitAndCleanColumnCode(
						vBreakingGroup, "\\|", true, getGridXmlObject());
				String vSingleBrkGrp = null;

				for (int i = 0; i < vSplitted.length; i++) {
					vSingleBrkGrp = vSplitted[i];
					if (vSingleBrkGrp == null
							|| "".equalsIgnoreCase(vSingleBrkGrp))
						continue;

					iBrkGrpList.add(ReportUtility
							.cleanColumnCode(vSingleBrkGrp));
				}
			}

			
			String vGroupingIndentation = getAttributeValue(vREPNode,"GrpIndent", "10");
			try {
				// A non-numeric GrpIndent is logged and the inherited indent is kept.
				iGroupingIndent = Integer.parseInt(vGroupingIndentation);
			} catch (NumberFormatException ex) {
				LogManager.error(ex);
			}
			// Per-section font sizes. DT defaults to MaxFontSize and CF, CH, GR and SU default to
			// DT. With MaxFontSize 12 and FontDimCH 9 the table becomes CF=12, CH=9, GR=12, DT=12,
			// SU=12.
			String vFontDimStringDT = getAttributeValue(vREPNode,
					"FontDimDT", Integer.toString(iMaxFontSize));
			String vFontDimStringCF = getAttributeValue(vREPNode,
					"FontDimCF", vFontDimStringDT);
			String vFontDimStringCH = getAttributeValue(vREPNode,
					"FontDimCH", vFontDimStringDT);
			String vFontDimStringGR = getAttributeValue(vREPNode,
					"FontDimGR", vFontDimStringDT);
			String vFontDimStringSU = getAttributeValue(vREPNode,
					"FontDimSU", vFontDimStringDT);
			// Only the first character of BaseChar is kept; the default is "X".
			String vBaseChar = getAttributeValue(vREPNode,
					"BaseChar", "X");
			iBaseFont = vBaseChar.charAt(0);
			
			/*************************************************************************************************************************************
			 * Build the font dimension table for the various sections
			 ****************************************************************************************/
			
			String vFontDimString = "";
			if (!"".equalsIgnoreCase(vFontDimStringCF))
				vFontDimString += "CF=" + vFontDimStringCF + "|";
			if (!"".equalsIgnoreCase(vFontDimStringCH))
				vFontDimString += "CH=" + vFontDimStringCH + "|";
			if (!"".equalsIgnoreCase(vFontDimStringGR))
				vFontDimString += "GR=" + vFontDimStringGR + "|";
			if (!"".equalsIgnoreCase(vFontDimStringDT))
				vFontDimString += "DT=" + vFontDimStringDT + "|";
			if (!"".equalsIgnoreCase(vFontDimStringSU))
				vFontDimString += "SU=" + vFontDimStringSU + "|";
			if (vFontDimString.endsWith("|"))
				vFontDimString = vFontDimString.substring(0, vFontDimString.length()-1);
			
			// The sizes are first joined into "CF=..|CH=..|..." and then split back. Non-numeric
			// or non-positive entries are dropped, so those sections keep the TableDriver
			// defaults.
			if (!"".equalsIgnoreCase(vFontDimString)) {			
				String[] vSplitted = vFontDimString.split("\\|");
				String vSingleDimDef = null;
				for (int i = 0; i < vSplitted.length; i++) {
					vSingleDimDef = vSplitted[i];
					String[] vComps =  vSingleDimDef.split("=");
					if (vComps.length > 1){
						int vFontDim = -1;
						try{
							vFontDim = Integer.parseInt(vComps[1]);
						} catch (NumberFormatException e) {
						}
						if(vFontDim > 0)
							iFontDimTable.put(vComps[0], new Integer(vFontDim));
					}
				}
					
			}						

			
			/*************************************************************************************************************************************
			 *  Build the dimension table basic line height for various sections
			 ************************************************************************************************************************************/
			
			String vCellHeightStringCF = getAttributeValue(vREPNode,
					"CellHeightCF", "");
			String vCellHeightStringCH = getAttributeValue(vREPNode,
					"CellHeightCH", "");
			String vCellHeightStringGR = getAttributeValue(vREPNode,
					"CellHeightGR", "");
			String vCellHeightStringDT = getAttributeValue(vREPNode,
					"CellHeightDT", "");
			String vCellHeightStringSU = getAttributeValue(vREPNode,
					"CellHeightSU", "");
			String vCellHeightString = "";
			if (!"".equalsIgnoreCase(vCellHeightStringCF))
				vCellHeightString += "CF=" + vCellHeightStringCF + "|";
			if (!"".equalsIgnoreCase(vCellHeightStringCH))
				vCellHeightString += "CH=" + vCellHeightStringCH + "|";
			if (!"".equalsIgnoreCase(vCellHeightStringGR))
				vCellHeightString += "GR=" + vCellHeightStringGR + "|";
			if (!"".equalsIgnoreCase(vCellHeightStringDT))
				vCellHeightString += "DT=" + vCellHeightStringDT + "|";
			if (!"".equalsIgnoreCase(vCellHeightStringSU))
				vCellHeightString += "SU=" + vCellHeightStringSU + "|";
			if (vCellHeightString.endsWith("|"))
				vCellHeightString = vCellHeightString.substring(0, vCellHeightString.length()-1);
			
			if (!"".equalsIgnoreCase(vCellHeightString)) {			
				String[] vSplitted = vCellHeightString.split("\\|");
				String vSingleDimDef = null;
				for (int i = 0; i < vSplitted.length; i++) {
					vSingleDimDef = vSplitted[i];
					String[] vComps =  vSingleDimDef.split("=");
					if (vComps.length > 1){
						int vCellHeight = -1;
						try{
							vCellHeight = Integer.parseInt(vComps[1]);
						} catch (NumberFormatException e) {
						}
						if(vCellHeight > 0)
							iCellHeightTable.put(vComps[0], new Integer(vCellHeight));
					}
				}
					
			}
			
			// FldColDisp below 1 gives the tabular detail layout in buildReport; 1 or more selects
			// the multi-column layout with that disposition. A non-numeric value leaves the
			// setting unchanged.
			String vDetailColumnDisposition = getAttributeValue(vREPNode,"FldColDisp", "0");
			try {
				int vDetColDispInt = Integer.parseInt(vDetailColumnDisposition);
				setDetailColumnDisposition(vDetColDispInt);
			} catch (NumberFormatException e) {
			}
			VERTICAL_LAYOUT = "V".equalsIgnoreCase(iSubReportOrientation);
							
			// Portrait width and height for each named format. An unrecognized format leaves both
			// at 0, and only OverrideDet writes these values into the design.
			int vPageWidth = 0, vPageHeight = 0;						
			if (iFormat.equalsIgnoreCase("A0")) {
				vPageWidth = 2380;
				vPageHeight = 3368;
			} else if (iFormat.equalsIgnoreCase("A1")) {
				vPageWidth = 1684;
				vPageHeight = 2380;
			} else if (iFormat.equalsIgnoreCase("A2")) {
				vPageWidth = 1190;
				vPageHeight = 1684;
			} else if (iFormat.equalsIgnoreCase("A3")) {
				vPageWidth = 842;
				vPageHeight = 1190;
			} else if (iFormat.equalsIgnoreCase("A4")) {
				vPageWidth = 595;
				vPageHeight = 842;
			} else if (iFormat.equalsIgnoreCase("LT")) {
				vPageWidth = 612;
				vPageHeight = 792;
			}

			
			// The main template path is resolved as follows. A Template attribute is used as
			// given, with ".jrxml" added when missing. A [USER.DIR] Style is made relative to
			// SOURCE_DIR. An existing file path is used as is. Any other name is prefixed with
			// SOURCE_DIR.
			String vJRXMLMainTemplateFileFromSetup = vSetupMasterElement
			.attributeValue("Style");
			String vJRXMLMainTemplateFile = vJRXMLMainTemplateFileFromSetup;

			if(vTemplateName != null) {
				vJRXMLMainTemplateFile = vTemplateName + (vTemplateName.toLowerCase().endsWith(".jrxml") ? "" : ".jrxml");
			} else if (vJRXMLMainTemplateFileFromSetup != null
					&& vJRXMLMainTemplateFileFromSetup.startsWith("[USER.DIR]")) {
				vJRXMLMainTemplateFileFromSetup = vJRXMLMainTemplateFileFromSetup
						.substring(11);
				vJRXMLMainTemplateFile = SOURCE_DIR
						+ vJRXMLMainTemplateFileFromSetup;
			} else if (UIVariableManager
					.hasVariablesInside(vJRXMLMainTemplateFileFromSetup)) {
				vJRXMLMainTemplateFileFromSetup = vJRXMLMainTemplateFileFromSetup
						.substring(11);
			} else if (vJRXMLMainTemplateFileFromSetup != null) {
				File vTestFile = FileUtility
						.getFile(vJRXMLMainTemplateFileFromSetup);
				if (FileUtility.fileExists(vTestFile)
						&& !vTestFile.isDirectory()) {
					vJRXMLMainTemplateFile = vJRXMLMainTemplateFileFromSetup;
				} else {
					vJRXMLMainTemplateFile = SOURCE_DIR
							+ vJRXMLMainTemplateFileFromSetup;
				}
			}
			
			JasperDesign vDesign = null;
				
			try {
				// Without a Template attribute the standard master template is used. A variant
				// named after format and orientation is preferred when it exists: A4 with
				// orientation H looks for CMPREP_MAS_A4H.jrxml.
				if (vTemplateName == null) {// il progettista lascia che sia lo
											// standard a decidere quale
											// utilizzare in base al formato e
											// all'orientamento
					vJRXMLMainTemplateFile = SOURCE_DIR + "CMPREP_MAS.jrxml";
					byte vOrientTest = JRReport.ORIENTATION_PORTRAIT;
					if (iOrientation.equalsIgnoreCase("H"))
						vOrientTest = JRReport.ORIENTATION_LANDSCAPE;

					int vRevealedOrientation = vDesign == null ? -1
							: vDesign.getOrientation();
					int vWidthRevealed = vDesign == null ? -1 : vDesign
							.getPageWidth();
					int vHeightRevealed = vDesign == null ? -1 : vDesign
							.getPageHeight();

					if (vDesign == null
							|| vRevealedOrientation != vOrientTest
							|| vWidthRevealed != vPageWidth
							|| vHeightRevealed != vPageHeight) {
						String vNoExtName = vJRXMLMainTemplateFile;
						int vExtIndex = vJRXMLMainTemplateFile.toLowerCase().lastIndexOf(".jrxml");
						if (vExtIndex > -1) {
							vNoExtName = vJRXMLMainTemplateFile.substring(0,vExtIndex);
							vNoExtName += "_" + iFormat +  iOrientation+ ".jrxml";
						} else {
							vNoExtName = vJRXMLMainTemplateFile + "_" + iFormat + iOrientation + ".jrxml" ;
						}
						if (FileUtility.fileExists(vNoExtName))
							vJRXMLMainTemplateFile = vNoExtName;
						// vDesign is still null at this point, so this branch always loads either
						// the variant or the standard file.
						vDesign = JRXmlLoader.load(vJRXMLMainTemplateFile);
					}
				} else {
					vDesign = JRXmlLoader.load(vJRXMLMainTemplateFile);
				}

				// A load that gives no design, or that throws JRException, makes setup fail. The
				// caller then stops process() before any subreport is built.
				if (vDesign == null) {
					UIReportGenerator.log("Problemi con template "+vJRXMLMainTemplateFile, false);
					return false;
				} 
				
				
				setReportDesign(vDesign);

				
			} catch (JRException ex) {
				UIReportGenerator.log("Anche " + vJRXMLMainTemplateFile	+ ": fallito.", false);
				
				LogManager.error(ex);
				UIReportGenerator.log(ex.toString(), false);
				return false;
			}


			
			// StyleHeader names a JRXML whose page header band replaces the design's page header.
			// A name with no marker is always taken relative to SOURCE_DIR. A load error is only
			// logged, and the template's own header stays.
			String vJRXMLHeaderTemplateFile = vSetupMasterElement
			.attributeValue("StyleHeader");
				
			if (vJRXMLHeaderTemplateFile != null && vJRXMLHeaderTemplateFile.startsWith("[USER.DIR]")) {
				vJRXMLHeaderTemplateFile = vJRXMLHeaderTemplateFile.substring(11);
				vJRXMLHeaderTemplateFile = SOURCE_DIR + vJRXMLHeaderTemplateFile;
			} else if (UIVariableManager.hasVariablesInside(vJRXMLHeaderTemplateFile)) {
				vJRXMLHeaderTemplateFile = vJRXMLHeaderTemplateFile.substring(11);
			} else if (vJRXMLHeaderTemplateFile != null) {
				vJRXMLHeaderTemplateFile = SOURCE_DIR + vJRXMLHeaderTemplateFile;
			}			
			if(vJRXMLHeaderTemplateFile != null) {
				// The header file is parsed as plain XML first; if that gives nothing, the band is
				// not loaded.
				Document vHeaderStypeDoc = UIXmlUtilities.buildDocumentFromXmlFile(vJRXMLHeaderTemplateFile);
				if(vHeaderStypeDoc != null) {
					JRBand vHeaderBand = null;
					try {
						vHeaderBand = JRXmlLoader.load(vJRXMLHeaderTemplateFile).getPageHeader();
						getReportDesign().setPageHeader(vHeaderBand);
					} catch (JRException ex) {
						LogManager.error(ex);
						UIReportGenerator.log(ex.toString(), false);
					}
				}
			}			

			// StyleFooter follows the same rules as StyleHeader for the page footer band.
			String vJRXMLFooterTemplateFile = vSetupMasterElement
					.attributeValue("StyleFooter");
				
			if (vJRXMLFooterTemplateFile != null && vJRXMLFooterTemplateFile.startsWith("[USER.DIR]")) {
				vJRXMLFooterTemplateFile = vJRXMLFooterTemplateFile.substring(11);
				vJRXMLFooterTemplateFile = SOURCE_DIR + vJRXMLFooterTemplateFile;
			} else if (UIVariableManager.hasVariablesInside(vJRXMLFooterTemplateFile)) {
				vJRXMLFooterTemplateFile = vJRXMLFooterTemplateFile.substring(11);
			} else if (vJRXMLFooterTemplateFile != null) {
				vJRXMLFooterTemplateFile = SOURCE_DIR + vJRXMLFooterTemplateFile;
			}			
			if(vJRXMLFooterTemplateFile != null) {
				Document vFooterStyleDoc = UIXmlUtilities.buildDocumentFromXmlFile(vJRXMLFooterTemplateFile);
				if(vFooterStyleDoc != null) {
					JRBand vFooterBand = null;
					try {
						vFooterBand = JRXmlLoader.load(vJRXMLFooterTemplateFile).getPageFooter();
						getReportDesign().setPageFooter(vFooterBand);
					} catch (JRException ex) {
						LogManager.error(ex);
						UIReportGenerator.log(ex.toString(), false);
					}
				}
			}			
			
			if (isOverrideDet()) {
				// Orientation H swaps the portrait sizes, so A4 becomes 842 wide by 595 high, and
				// marks the design landscape. Only OverrideDet applies the result to the design.
				if (iOrientation.equalsIgnoreCase("H")) {
					int vTmp = vPageHeight;
					vPageHeight = vPageWidth;
					vPageWidth = vTmp;
					getReportDesign().setOrientation(JRReport.ORIENTATION_LANDSCAPE);
				} else {
					getReportDesign().setOrientation(JRReport.ORIENTATION_PORTRAIT);
				}
			}

			
			if(isOverrideDet()){
				getReportDesign().setPageWidth(vPageWidth);
				getReportDesign().setPageHeight(vPageHeight);
			}

			
			// A non-numeric margin falls back to 50 top, 50 bottom, 40 left and 40 right. These
			// differ from the attribute defaults (50, 40, 60, 40), which apply when the option is
			// absent.
			int vIntTMargin = 50;
			try {
				vIntTMargin = Integer.parseInt(vTMargin);
			} catch (NumberFormatException exc) {
				vIntTMargin = 50;
			}
			if(isOverrideDet()){
				getReportDesign().setTopMargin(vIntTMargin);
			}
			int vIntBMargin = 50;
			try {
				vIntBMargin = Integer.parseInt(vBMargin);
			} catch (NumberFormatException exc) {
				vIntBMargin = 50;
			}
			if(isOverrideDet()){
				getReportDesign().setBottomMargin(vIntBMargin);
			}
			int vIntLMargin = 40;
			try {
				vIntLMargin = Integer.parseInt(vLMargin);
			} catch (NumberFormatException exc) {
				vIntLMargin = 40;
			}
			if(isOverrideDet()){
				getReportDesign().setLeftMargin(vIntLMargin);
			}
			int vIntRMargin = 40;
			try {
				vIntRMargin = Integer.parseInt(vRMargin);
			} catch (NumberFormatException exc) {
				vIntRMargin = 40;
			}
			if(isOverrideDet()){
				getReportDesign().setRightMargin(vIntRMargin);
			}
			int vIntColumnCount = 1;
			try {
				vIntColumnCount = Integer.parseInt(vColumnCount);
				// A column count below 1 is forced to 1, which also keeps the column width
				// division below from dividing by zero.
				if (vIntColumnCount < 1)
					vIntColumnCount = 1;
			} catch (NumberFormatException exc) {
				vIntColumnCount = 1;
			}
			if(isOverrideDet()){
				getReportDesign().setColumnCount(vIntColumnCount);
			}
			int vIntColumnSpacing = 0;
			try {
				vIntColumnSpacing = Integer.parseInt(vColumnSpacing);
			} catch (NumberFormatException exc) {
				vIntColumnSpacing = 0;
			}
			if(isOverrideDet()){
				getReportDesign().setColumnSpacing(vIntColumnSpacing);
			}
			// TitleNewPage is applied even when OverrideDet is off.
			if (UIXmlUtilities.isPositiveAttribute(vTitleNewPage)) {
				getReportDesign().setTitleNewPage(true);
			} else {
				getReportDesign().setTitleNewPage(false);
			}
			// Column width is the printable width minus one spacing, divided among the columns. A4
			// portrait with margins 60 and 40 gives 495. Two columns with spacing 10 give
			// (595-60-40-10)/2 = 242.
			int vColWidth = (vPageWidth - vIntLMargin - vIntRMargin - vIntColumnSpacing)
					/ vIntColumnCount;
			if(isOverrideDet()){
				getReportDesign().setColumnWidth(vColWidth);
			}

			
			// KeyColumn on the master Setup narrows the master record in buildReport to the listed
			// columns. "*ALL" clears the list, and a missing attribute leaves it as it was.
			String vKeyColumnAttr = vSetupMasterElement
			.attributeValue("KeyColumn");
			if (vKeyColumnAttr != null) {
				if ("*ALL".equalsIgnoreCase(vKeyColumnAttr))
					iKeyColumnArrs = null;
				else
					iKeyColumnArrs = ReportUtility.splitAndCleanColumnCode(
						vKeyColumnAttr, "\\|");
			}

			return true;
	    } else {
	    	return false;
	    }
	}
	
	/**
	 * Crea il PDF della copertina
	 * @param aCoverAttr
	 * @return
	 */
	public String prepareCoverAsPageGenerator(Element aCoverAttr) {
		Element vCoverEl = aCoverAttr;
		String vRetPath = null;
		boolean vTest = true;
		if(vTest){
			// Builds the cover through UIPageGenerator at the design's page size. It needs a
			// loaded report design and returns the absolute path of the generated file, or null
			// when no file was produced.
			UIPageGenerator vCover = new UIPageGenerator(aCoverAttr);
			Rectangle vPageSize = new Rectangle(getReportDesign().getPageWidth(), getReportDesign()
					.getPageHeight());
			vCover.buildFile(vPageSize);
			File vCoverFile = vCover.getOutputFile();
			if (vCoverFile != null)
				vRetPath = vCoverFile.getAbsolutePath();
		}
		return vRetPath;
	}

	public String prepareCover() {
		// The cover settings come from the Cover child of the data document's root.
		return prepareCover(iXmlDocument.getRootElement().element("Cover"));
	}	
	
	/**
	 * Crea il PDF della copertina
	 * @param aCoverAttr
	 * @return
	 */
	public String prepareCover(Element aCoverAttr) {
		String vRet = null;
		Element vCoverEl = aCoverAttr;
		// Without a cover element nothing is built and null is returned. Otherwise UIDocCover
		// renders the file at the design's page size, so the design must already be loaded.
		if (vCoverEl != null) {
			
			Rectangle vPageSize = new Rectangle(getReportDesign().getPageWidth(), getReportDesign()
					.getPageHeight());
			UIDocCover vCover = new UIDocCover(vCoverEl, vPageSize);
			vCover.buildFile();
			File vCoverFile = vCover.getOutputFile();
			if (vCoverFile != null)
				vRet = vCoverFile.getAbsolutePath();
		}
		return vRet;
	}
	
	public String prepareBack() {
		// The back page reads the same Cover element as the front cover.
		return prepareBack(iXmlDocument.getRootElement().element("Cover"));
	}

	public String prepareBack(Element aCoverAttr) {
		String vRet = null;
		Element vCoverEl = aCoverAttr;
		// Same contract as prepareCover, but UIDocBack renders the back page.
		if (vCoverEl != null) {
			
			Rectangle vPageSize = new Rectangle(getReportDesign().getPageWidth(), getReportDesign()
					.getPageHeight());
			UIDocBack vCoverBack = new UIDocBack(vCoverEl, vPageSize);
			vCoverBack.buildFile();
			File vCoverFile = vCoverBack.getOutputFile();
			if (vCoverFile != null)
				vRet = vCoverFile.getAbsolutePath();
		}
		return vRet;
	}
	
	public Element getReportSetupElement(){
		return iSetupEl;
	}
	
	public synchronized String getReportFunction() {
		return iReportFunction;
	}
	

	/**
	 * Returns the live list, so changes made by a caller affect compile, fill and buildReport.
	 */
	public synchronized ArrayList<AbstractReport> getSubReports() {
		return iSubReports;
	}
	

	public synchronized String getTitolo1() {
		return iTitolo1;
	}
	
	public synchronized String getTitolo2() {
		return iTitolo2;
	}
	
	public synchronized Document getScriptXmlDocument() {
		return iScriptXmlDocument;
	}

	public synchronized void setScriptXmlDocument(Document aXmlDoc) {
		iScriptXmlDocument = aXmlDoc;
	}
	
	/**
	 * Lays out the loaded design. With children, the detail band holds the master record row,
	 * optional groups, and one subreport element per child. Without children, it builds a column
	 * header, detail rows, a totals summary, optional group breaks, a filter line and field-driven
	 * bands. It then trims detail elements that would not fit on the page. OnlyXml mode leaves the
	 * design untouched.
	 */
	@Override
	public void buildReport() {
		if(isOnlyXml()) {
			return;
		}
		getReportDesign().setWhenNoDataType(JRReport.WHEN_NO_DATA_TYPE_ALL_SECTIONS_NO_DETAIL);
		
			JRDesignBand vTitleBand = (JRDesignBand) getReportDesign().getTitle();
			JRDesignBand vPageHeaderBand = (JRDesignBand) getReportDesign().getPageHeader();
			JRDesignBand vColumnHeaderBand = (JRDesignBand)getReportDesign().getColumnHeader();
			JRDesignBand vColumnFooterBand = (JRDesignBand)getReportDesign().getColumnFooter();
			JRDesignBand vPageFooterBand = (JRDesignBand) getReportDesign().getPageFooter();
			JRDesignBand vLastPageFooterBand =  (JRDesignBand)getReportDesign().getLastPageFooter();
			JRDesignBand vSummaryBand = (JRDesignBand)getReportDesign().getSummary();
			
			boolean vExistFields = false;
			
			
	        JRDesignBand vDetailBand = (JRDesignBand)getReportDesign().getDetail();
	        // A template without a detail band gets a fresh one, which is written back into the
	        // design at the end.
	        if (vDetailBand == null) vDetailBand = new JRDesignBand();
			if(isOverrideDet()){
	        vSummaryBand.setHeight(15);
			}
			
			 AbstractReport vTmpSubreport = null;
		     JRDesignSubreport vTmpDesignSubreport = null;	
	
	    	if (iSubReports.size() > 0) {
				if (iForceNPOnBreak) {
				
				}
			    
				// The starting height is the lowest bottom edge among the template's detail
				// elements. With OverrideDet the band is enlarged by 50 per child: a bottom edge
				// of 20 with two children gives 120.
				int vInitialY = 0;
				Iterator vIterator = vDetailBand.getChildren().iterator();
				JRDesignElement vTmpElement = null;
					// identifico l'altezza del detail
				while(vIterator.hasNext()) {
					vTmpElement = (JRDesignElement)vIterator.next();
					if ((vTmpElement.getY()+vTmpElement.getHeight()) > vInitialY)
						vInitialY = vTmpElement.getY()+vTmpElement.getHeight();
				}
				
				if(isOverrideDet()){
				vDetailBand.setHeight(vInitialY + (iSubReports.size() * 50));
				}
				
				
				UIGridXmlObject vGridObj = getGridXmlObject();
				Document vXmlDoc = null;
				if(vGridObj != null){
					vXmlDoc = vGridObj.getXmlDocument();
					if(vXmlDoc != null && MainApplication.DEBUG)
					UIReportGenerator.log("vXmlDoc= " + vXmlDoc.asXML(),false);
				}
				
				
				// The master EXB setup is the grid setup when present; otherwise the Setup element
				// of the grid document is used.
				Element vGridSetupEl = null;
				if(vXmlDoc != null ){
					if(getSetupMasterEXBElement() != null)
						vGridSetupEl = getSetupMasterEXBElement();
					else 
						vGridSetupEl = vXmlDoc.getRootElement().element("Setup");
					if (MainApplication.DEBUG) {
						UIXmlUtilities
								.buildXmlFileFromDocument(vXmlDoc, FileUtility
										.createTempFile(MainGuiFrame
												.getServerSessionID(), "REP",
												"EXB_XML_"
														+ UIReportGenerator
																.getGenerationKey()
														+ ".xml"));
					}
				}

			    TableDriver vDriver = new TableDriver ( getGridXmlObject(), vGridSetupEl, this);

                    // These columns are needed by fill() when it builds the ExbDataSource.
                    iColsAddedFromSetup = vDriver.getColumnAddedFromSetup();
                    
					// Every driver variable is passed to addVariable. A name already in the design
					// makes JasperReports throw JRException, which is logged before the loop
					// continues.
					JRDesignVariable[] vVarArr = vDriver.createJasperVariableArrFromLoocupData(
							(JRDesignGroup)null);
					Map vVarMap = getReportDesign().getVariablesMap();
					for (int i = 0; i < vVarArr.length; i++) {
						JRDesignVariable variable = vVarArr[i];
						try {
							if (!vVarMap.containsKey(variable.getName())) {
							}
							getReportDesign().addVariable(variable);
						} catch (JRException ex) {
							LogManager.error(ex);
							UIReportGenerator.log(ex.toString(), false);
						}
					}
					if (vDriver.getSortBy() != null) {
						JRDesignSortField[] vSortArr = vDriver
								.getSortByArr();
						for (int i = 0; i < vSortArr.length; i++) {
							JRDesignSortField vSortField = vSortArr[i];
							try {
								getReportDesign().addSortField(vSortField);
							} catch (JRException ex) {
								LogManager.error(ex);
								UIReportGenerator.log(ex.toString(), false);
							}
						}
	
					}
					int vMasterBreakingRecordHeight = 0;
					int vMasterBreakingRecordHeaderHeight = 0;
					int vPBHeight = 0;
					// The used width starts at the column width and narrows to the master header's
					// right edge in the tabular branch. Groups are then laid out to that width.
					int vUsedWidth = getReportDesign().getColumnWidth();
					if(isOverrideDet()){
					if (getDetailColumnDisposition() < 1) {
						if (iForceNPOnBreak) {
							// A one-pixel page break at the top of the detail band starts every
							// master record on a new page. Every element below is shifted down by
							// that pixel.
							JRDesignBreak vBreak = new JRDesignBreak();
							vBreak.setType(JRBreak.TYPE_PAGE);
							vBreak.setY(0);
							vPBHeight = 1;
							vBreak.setHeight(vPBHeight);
							vDetailBand.addElement(vBreak);
						}
	
						int vAvailableWidth = getReportDesign().getColumnWidth();
									
						// The master record's header and data rows come from the grid and are
						// limited to the key columns.
						JRDesignElement[] vMasterBreakingRecordHeaderArr = vDriver
								.createJasperColumnHeaderArrFromLoocupData(vAvailableWidth,
										ReportUtility.VERYLIGHT_GRAY, iKeyColumnArrs, iMaxFontSize);
						vUsedWidth = ReportUtility.getMaximumOffset(vMasterBreakingRecordHeaderArr);
						JRDesignElement[] vMasterBreakingRecordArr = vDriver
								.createJasperDetailArrFromLoocupData(vAvailableWidth, iKeyColumnArrs, iExplodeGroup, iMaxFontSize);
						if (vMasterBreakingRecordArr != null) {
							//Rimuovo i campi chiave che non devono
							// comparire nel report
							List vList = new ArrayList(vDetailBand.getChildren());
							Iterator iter = vList.iterator();
							while (iter.hasNext()) {
								Object element = iter.next();
								if (element instanceof JRDesignTextField) {
									JRDesignTextField vTextField = (JRDesignTextField) element;
									if ("$F{REPKEY}"
											.equalsIgnoreCase(vTextField
													.getExpression().getText())
											|| "$V{REPKEY_HEADER}"
													.equalsIgnoreCase(vTextField
															.getExpression()
															.getText())) {
										vDetailBand.removeElement(vTextField);
									}
								}
							}
	
							if (vMasterBreakingRecordArr != null
									&& vMasterBreakingRecordArr.length > 0)
								vMasterBreakingRecordHeight = getMaximunHeight(vMasterBreakingRecordArr);
							if (vMasterBreakingRecordHeaderArr != null
									&& vMasterBreakingRecordHeaderArr.length > 0)
								vMasterBreakingRecordHeaderHeight = getMaximunHeight(vMasterBreakingRecordHeaderArr);
	
							// Headers sit just below the break and data just below the headers.
							// With a break of 1 and a header 12 high, the data elements move down
							// by 13.
							if (vMasterBreakingRecordHeaderArr != null)
								for (int j = 0; j < vMasterBreakingRecordHeaderArr.length; j++) {
									JRDesignElement vCHElement = vMasterBreakingRecordHeaderArr[j];
									vCHElement
											.setStretchType(JRElement.STRETCH_TYPE_NO_STRETCH);
									vCHElement.setY(vCHElement.getY() + vPBHeight);
									vDetailBand.addElement(vCHElement);
								}
	
							if (vMasterBreakingRecordArr != null)
								for (int j = 0; j < vMasterBreakingRecordArr.length; j++) {
									JRDesignElement vElement = vMasterBreakingRecordArr[j];
									vElement.setStretchType(JRElement.STRETCH_TYPE_NO_STRETCH);
									vElement.setY(vElement.getY()
											+ vMasterBreakingRecordHeaderHeight
											+ vPBHeight);
									vDetailBand.addElement(vElement);
								}
	
						}
	
					} else {
						
						// In the multi-column layout a zero-height grey rectangle is placed 6
						// below the content and the band ends 4 lower. Content ending at 40 puts
						// the line at 46 and makes the band 50.
						JRDesignElement[] vRowArr = vDriver
								.createMultiColumnDetail(getReportDesign().getColumnWidth(), iExplodeGroup, iMaxFontSize, getDetailColumnDisposition(), false);
						
						int vHeight = 0;	
						if (vRowArr.length > 0) {
							for (int i = 0; i < vRowArr.length; i++) {
								JRDesignElement element = vRowArr[i];
								vHeight = Math.max(vHeight,
												element.getY() + element.getHeight());
							}
							
							JRDesignRectangle vLine = new JRDesignRectangle();
							vLine.setX(0);
							vLine.setY(vHeight+6);
							vLine.setHeight(0);
							vLine.setWidth(getReportDesign().getColumnWidth());
							vLine.setBackcolor(ReportUtility.VERYLIGHT_GRAY);
							vLine.setMode(JRDesignElement.MODE_OPAQUE);
							vDetailBand.addElement(vLine);
							
							vDetailBand.setHeight(vHeight+10);
							vDetailBand.setSplitAllowed(true);
						}  else {
							vDetailBand.setHeight(0);							
						}
						
						//Rimuovo i campi chiave che non devono
						// comparire nel report
						List vList = new ArrayList(vDetailBand.getChildren());
						Iterator iter = vList.iterator();
						while (iter.hasNext()) {
							Object element = iter.next();
							if (element instanceof JRDesignTextField) {
								JRDesignTextField vTextField = (JRDesignTextField) element;
								if ("$F{REPKEY}"
										.equalsIgnoreCase(vTextField
												.getExpression().getText())
										|| "$V{REPKEY_HEADER}"
												.equalsIgnoreCase(vTextField
														.getExpression()
														.getText())) {
									vDetailBand.removeElement(vTextField);
								}
							}
						}

						if (vRowArr != null){
							for (int i = 0; i < vRowArr.length; i++) {
								JRDesignElement vElement = vRowArr[i];
								vDetailBand.addElement(vElement);
							}
						}
					}
					// Existing sort fields are removed and added back after the group sorts, so
					// grouping takes priority. Sorts [X] with groups [G1, G2] end as [G1, G2, X].
					ArrayList vExistingSortList = new ArrayList(getReportDesign().getSortFieldsList());
					Iterator iterator = vExistingSortList.iterator();
					while (iterator.hasNext()) {
						JRSortField vExistingSort = (JRSortField) iterator.next();
						getReportDesign().removeSortField(vExistingSort);
						}
	                setGroupByArr(vDriver.getGroupByArr(vUsedWidth));
					for (int i = 0; i < getGroupByArr().length; i++) {
						JRDesignGroup vSingleGroup = getGroupByArr()[i];
					    try {
					    	
							getReportDesign().addGroup(vSingleGroup);
							JRDesignSortField vSortFromGroupBy = new JRDesignSortField();
							vSortFromGroupBy.setName(vSingleGroup.getName());
							getReportDesign().addSortField(vSortFromGroupBy);
					    } catch (JRException ex) {
							LogManager.error(ex);
							UIReportGenerator.log(ex.toString(), false);
					    }
					}
					iterator = vExistingSortList.iterator();
					while (iterator.hasNext()) {
						JRSortField vExistingSort = (JRSortField) iterator.next();
						try {
						getReportDesign().addSortField(vExistingSort);
						} catch (JRException ex) {
							LogManager.error(ex);
						}
					}

	                // Each group's variables are added only when the name is not yet in the
	                // design.
	                if (getGroupByArr() != null) {
						Map vGroupByVarMap = getReportDesign().getVariablesMap();
						for (int i = 0; i < getGroupByArr().length; i++) {
							JRDesignVariable[] vGroupVars = vDriver
									.createJasperVariableArrFromLoocupData(getGroupByArr()[i]);
							for (int j = 0; j < vGroupVars.length; j++) {
								JRDesignVariable variable = vGroupVars[j];
								try {
									if (!vGroupByVarMap.containsKey(variable.getName())) {
										getReportDesign()
												.addVariable(variable);
									}
								} catch (JRException ex) {
									LogManager.error(ex);
									UIReportGenerator.log(ex.toString(), false);
								}
							}
						}
						
					}
					
					}
				
					// aggiungo al detail un elemento sottoreport per ogni sottoreport
					int i = 0;
					Iterator vEnum = iSubReports.iterator();
					while(vEnum.hasNext()) {
		                vTmpSubreport = (AbstractReport)vEnum.next();
		                // The subreport element uses caching.
		                vTmpDesignSubreport = new JRDesignSubreport(getReportDesign());
		                vTmpDesignSubreport.setUsingCache(Boolean.TRUE);
	
	
		                if(isOverrideDet()){
			                // Stacked children take the full column width. Their y offset is
			                // master row height + header height + break + 2, plus 10 per earlier
			                // child, plus 8 from the second on. With 12, 12 and 0: 26, then 44,
			                // then 54.
			                if (VERTICAL_LAYOUT) {
								vTmpDesignSubreport.setX(0);
								int vVerticalDisposition = vMasterBreakingRecordHeight
										+ vMasterBreakingRecordHeaderHeight
										+ vPBHeight + 2 + (i * ReportTemplate.SUB_REPORT_ELEMENT_HEIGHT)
										+ (i != 0 ? 8 : 0);
								vTmpDesignSubreport.setY(vVerticalDisposition);
								int vColumnWidth = getReportDesign().getColumnWidth();
								vTmpDesignSubreport.setWidth(vColumnWidth);
								vTmpSubreport.setWidth(vColumnWidth);
								vTmpDesignSubreport
										.setPositionType(JRDesignElement.POSITION_TYPE_FLOAT);
							} else {
								// Side-by-side children share the column width, with a 5-pixel
								// gap. A width of 495 with three children gives x = 0, 165, 330
								// and elements 160 wide.
								int vColumnWidth = getReportDesign().getColumnWidth();
								int vSubReportWidth = vColumnWidth / iSubReports.size();
								int vX = i * vSubReportWidth;
								vTmpDesignSubreport.setX(vX);
								int vY = vMasterBreakingRecordHeight
										+ vMasterBreakingRecordHeaderHeight
										+ vPBHeight + 2;
								vTmpDesignSubreport.setY(vY);
			                    int vWidth = vSubReportWidth-5;
			                    vTmpDesignSubreport.setWidth(vWidth);
								vTmpSubreport.setWidth(vWidth);
							}
		                }
						
						// The element height is 10, or the space left in the band below the
						// element's y when that is positive and smaller. A band of 120 and y of
						// 115 gives 5.
						int vEvaluatedHeight = ReportTemplate.SUB_REPORT_ELEMENT_HEIGHT;
						int vRestBand = vDetailBand.getHeight() - vTmpDesignSubreport.getY();
						if(vRestBand > 0)
							vEvaluatedHeight = Math.min(ReportTemplate.SUB_REPORT_ELEMENT_HEIGHT,vRestBand);
						vTmpDesignSubreport.setHeight(vEvaluatedHeight);
						vTmpDesignSubreport.setKey(vTmpSubreport.getReportCode());
	
						// Children of type SubReportTemplate get their data source from an
						// ExbDataSource expression they build themselves. The master's
						// EXB_DATA_SOURCE_PROVIDER parameter is passed through, and fill() puts it
						// into the master parameters.
						if (vTmpSubreport instanceof SubReportTemplate) {
		                  JRDesignExpression vDataSourceExpression = new JRDesignExpression();
		                  vDataSourceExpression.setValueClassName("Telbetix.smeui.uireportmodule.ExbDataSource");
						  vDataSourceExpression.setText(((SubReportTemplate)vTmpSubreport).buildDataSourceExpression());
						  vTmpDesignSubreport.setDataSourceExpression(vDataSourceExpression);
						}
						if (vTmpSubreport instanceof SubReportTemplate) {
							JRDesignSubreportParameter vSubReportParameter = new JRDesignSubreportParameter();
							vSubReportParameter.setName("EXB_DATA_SOURCE_PROVIDER");
							JRDesignExpression vSubReportParameterExpression = new JRDesignExpression();
							vSubReportParameterExpression
									.setValueClassName("Telbetix.smeui.uireportmodule.ExbDataSourceProvider");
							vSubReportParameterExpression
									.setText("$P{EXB_DATA_SOURCE_PROVIDER}");
							vSubReportParameter.setExpression(vSubReportParameterExpression);
							try {
								vTmpDesignSubreport.addParameter(vSubReportParameter);
							} catch (JRException ex) {
							
							}
							
						}

		                // The child is referenced by the escaped, quoted path of its compiled
		                // file. compile() therefore compiles the children before the master.
		                JRDesignExpression vSubreportExpression = new JRDesignExpression();
		                vSubreportExpression.setValueClassName("java.lang.String");
		                String vTmp = StringUtility.escape(vTmpSubreport.getCompiledReportFilePath());
		                vSubreportExpression.setText("\""+vTmp+"\"");
		        		vTmpDesignSubreport.setExpression(vSubreportExpression);
	
		        		vDetailBand.addElement((JRDesignElement)vTmpDesignSubreport);

		                i++;
					}
					
			}
				else {
		            // With OverrideDet the template's own detail elements are dropped and the
		            // driver builds the layout from scratch.
		            if(isOverrideDet()){
						vDetailBand.getChildren().clear();
		            }
					
					
					UIGridXmlObject vGridObj = getGridXmlObject();
					Document vXmlDoc = null;
					if(vGridObj != null){
						vXmlDoc = vGridObj.getXmlDocument();
					}
					
					Element vGridSetupEl = null;
					if(vXmlDoc != null ){
						// A clone of the master EXB setup is appended to the grid document itself,
						// so ReportUtility.getSetupElement can find it there.
						if(getSetupMasterEXBElement() != null)
							vXmlDoc.getRootElement().add((Element)getSetupMasterEXBElement().clone());
						vGridSetupEl = ReportUtility.getSetupElement(vXmlDoc);
						if (MainApplication.DEBUG) {
							UIXmlUtilities
									.buildXmlFileFromDocument(vXmlDoc, FileUtility
											.createTempFile(MainGuiFrame
													.getServerSessionID(), "REP",
													"EXB_XML_"
															+ UIReportGenerator
																	.getGenerationKey()
															+ ".xml"));
						}
					}
					
		            TableDriver vDriver = new TableDriver( getGridXmlObject(), vGridSetupEl, this);
	
		            iColsAddedFromSetup = vDriver.getColumnAddedFromSetup();
		            
					JRDesignVariable[] vVarArr = vDriver.createJasperVariableArrFromLoocupData(
							(JRDesignGroup)null);
					Map vVarMap = getReportDesign().getVariablesMap();
					for (int i = 0; i < vVarArr.length; i++) {
						JRDesignVariable variable = vVarArr[i];
						try {
							if (!vVarMap.containsKey(variable.getName())) {
								getReportDesign().addVariable(variable);
							}
						} catch (JRException ex) {
							LogManager.error(ex);
							UIReportGenerator.log(ex.toString(), false);
						}
					}
					if (vDriver.getSortBy() != null) {
						JRDesignSortField[] vSortArr = vDriver
								.getSortByArr();
						for (int i = 0; i < vSortArr.length; i++) {
							JRDesignSortField vSortField = vSortArr[i];
							try {
								getReportDesign().addSortField(vSortField);
							} catch (JRException ex) {
								LogManager.error(ex);
								UIReportGenerator.log(ex.toString(), false);
							}
						}
	
					}

					// With OverrideDet the template's column header is cleared so the driver's
					// header is the only one.
					if (isOverrideDet()) {
						vColumnHeaderBand.getChildren().clear();
					}

						// When the EXB document declares fields, FieldDriver places them in the
						// Title, PageHeader and ColumnHeader bands, and later in the other bands.
						// Each band grows by the fields' lowest bottom edge, plus 2 once any
						// earlier band has received fields. Example: title 30 with fields ending
						// at 20 becomes 50.
						List vFieldList = ReportUtility
								.getFieldList(getEXBXMLDocument());
						FieldDriver vFieldDriver = null;
						if (vFieldList != null && vFieldList.size() > 0) {
							
							vFieldDriver = new FieldDriver(vFieldList);
							JRDesignGroup vTmpGroup = new JRDesignGroup();
							
							JRDesignElement[] vTitleFieldArr = vFieldDriver.createJasperFieldsArrFromLoocupData(
											getReportDesign().getColumnWidth(),
											new Color(250, 250, 255),
											"Title");
							int vMaxTitleBandHeight = 0;
							if (vTitleFieldArr != null)
								for (int i = 0; i < vTitleFieldArr.length; i++) {
									JRDesignElement element = vTitleFieldArr[i];
									if (element != null)
										vMaxTitleBandHeight = Math
											.max(vMaxTitleBandHeight,
												element.getY()
														+ element.getHeight());
								}
							vTitleBand
									.setHeight(vMaxTitleBandHeight
											+ vTitleBand.getHeight()
											+ (vExistFields ? 2 : 0));
							if (vTitleFieldArr != null)
								for (int i = 0; i < vTitleFieldArr.length; i++) {
									JRDesignElement element = vTitleFieldArr[i];
									if (element != null) {
										vTitleBand.addElement(element);
										vExistFields = true;
									}
								}

							JRDesignElement[] vPageHeaderFieldArr = vFieldDriver.createJasperFieldsArrFromLoocupData(
											getReportDesign().getColumnWidth(),
											new Color(250, 250, 255),
											"PageHeader");
							int vMaxPageHeaderBandHeight = 0;
							for (int i = 0; i < vPageHeaderFieldArr.length; i++) {
								JRDesignElement element = vPageHeaderFieldArr[i];
								if (element != null)
									vMaxPageHeaderBandHeight = Math
											.max(vMaxPageHeaderBandHeight,
													element.getY()
															+ element.getHeight());
							}
							vPageHeaderBand
									.setHeight(vMaxPageHeaderBandHeight
											+ vPageHeaderBand.getHeight()
											+ (vExistFields ? 2 : 0));
							for (int i = 0; i < vPageHeaderFieldArr.length; i++) {
								JRDesignElement element = vPageHeaderFieldArr[i];
								if (element != null) {
									vPageHeaderBand.addElement(element);
									vExistFields = true;
								}
							}

							JRDesignElement[] vColumnHeaderFieldArr = vFieldDriver.createJasperFieldsArrFromLoocupData(
											getReportDesign().getColumnWidth(),
											new Color(250, 250, 255),
											"ColumnHeader");
							int vMaxHeaderBandHeight = 0;
							for (int i = 0; i < vColumnHeaderFieldArr.length; i++) {
								JRDesignElement element = vColumnHeaderFieldArr[i];
								if (element != null)
									vMaxHeaderBandHeight = Math
											.max(vMaxHeaderBandHeight,
													element.getY()
															+ element.getHeight());
							}
							vColumnHeaderBand
									.setHeight(vMaxHeaderBandHeight
											+ vColumnHeaderBand.getHeight()
											+ (vExistFields ? 2 : 0));
							boolean vModifiedCHHeight = false;
							for (int i = 0; i < vColumnHeaderFieldArr.length; i++) {
								JRDesignElement element = vColumnHeaderFieldArr[i];
								if (element != null) {
									vColumnHeaderBand.addElement(element);
									vExistFields = true;
									vModifiedCHHeight = true;
								}
							}

	
						} else {
							// Without fields, a ColumnHeader element in the EXB document can
							// supply a grid function. That grid is laid out across the full page
							// width with disposition 3, printed under the When condition, and the
							// band grows to fit.
							Document vExbDocument = getEXBXMLDocument();
							if(vExbDocument != null){
								Element vRoot = vExbDocument.getRootElement();
								Element vCHEl = vRoot.element("ColumnHeader"); 
								if(vCHEl != null) {
									String vCHFunction = vCHEl.attributeValue("Funzione");
									String vPrintWhen = vCHEl.attributeValue("When");
									JRDesignExpression vWhenExpression = ReportUtility.getPrintWhenExpressione(vPrintWhen);
									if(vCHFunction != null) {
										String vCHDocumentString = UIXmlProvider.readXml(new UIFunctionDecoder(vCHFunction).getFunInput());
										Document vCHDocument = UIXmlUtilities.buildDocumentFromXmlString(vCHDocumentString);
										UIGridXmlObject vCHGrid = new UIGridXmlObject(vCHDocument);
										TableDriver vCHDriver = new TableDriver(vCHGrid,this);
										JRDesignElement[] vElementArr = vCHDriver.createMultiColumnDetail(getReportDesign().getPageWidth(),
												iExplodeGroup,
												getMaxFontSize(),
												3,
												true);
										if(vElementArr != null && vElementArr.length > 0 ){
											int vRequiredHeight = getMaximunY(vElementArr);
											if(vColumnHeaderBand.getHeight() < vRequiredHeight){
												vColumnHeaderBand.setHeight(vRequiredHeight);
											}
											for (int i = 0; i < vElementArr.length; i++) {
												JRDesignElement element = vElementArr[i];
												if(vWhenExpression != null){
													element.setPrintWhenExpression(vWhenExpression);
												}
												vColumnHeaderBand.addElement(element);
											}
										
										}
									}
								}
							}
						}
						
	                    int vUsedWidth = getReportDesign().getColumnWidth();
						if (isOverrideDet()) {
						if (getDetailColumnDisposition() < 1) {
						// The tabular header row is aligned to the bottom of the column header
						// band. If the row is taller, the band takes its height. Otherwise a band
						// that already holds elements grows by the row height plus 2. Example:
						// band 30 with fields and header 12 gives 44 with headers at y = 32.
						JRDesignElement[] vCHArr = vDriver
								.createJasperColumnHeaderArrFromLoocupData(
										getReportDesign().getColumnWidth(),
										ReportUtility.VERYLIGHT_GRAY, iMaxFontSize);
						if (vCHArr != null && vCHArr.length > 0) {
							int vHeight = getMaximunHeight(vCHArr);
							if (vHeight > vColumnHeaderBand.getHeight())
								vColumnHeaderBand.setHeight(vHeight);
							else if (vColumnHeaderBand.getElements().length > 0)
								vColumnHeaderBand
										.setHeight(vColumnHeaderBand.getHeight()
												+ vHeight + 2);
						} else {
							vColumnHeaderBand.setHeight(0);
						}
	
						if (vCHArr != null)
							for (int i = 0; i < vCHArr.length; i++) {
								JRDesignElement vElement = vCHArr[i];
								vElement.setY(vColumnHeaderBand.getHeight()
										- vElement.getHeight());
								vColumnHeaderBand.addElement(vElement);
							}
	
						int vAvailableWidth = getReportDesign().getColumnWidth();
						// The detail band is as tall as its tallest cell. With the TXTMAX width
						// type the used width becomes the right edge of the last cell: x 300 plus
						// width 80 gives 380.
						JRDesignElement[] vRowArr = vDriver
								.createJasperDetailArrFromLoocupData(vAvailableWidth, iExplodeGroup,iMaxFontSize);
						if (vRowArr.length > 0) {
							int vHeight = getMaximunHeight(vRowArr);
	
							vDetailBand.setHeight(vHeight);
							if (COL_WID_TYPE_TXTMAX.equalsIgnoreCase(getColsWidthType())) {
								JRDesignElement vLastEl = vRowArr[vRowArr.length-1];
								int vMaxWidth = vLastEl.getX()+vLastEl.getWidth();
								vUsedWidth = vMaxWidth;
							}
							vDetailBand.setSplitAllowed(true);
						} else {
							vDetailBand.setHeight(0);
						}
	
						if (vRowArr != null)
							for (int i = 0; i < vRowArr.length; i++) {
								JRDesignElement vElement = vRowArr[i];
								vDetailBand.addElement(vElement);
							}
						
						if(isOverrideDet()){
							vColumnFooterBand.getChildren().clear();
						}
						// In this layout the column footer always ends with height 0.
						JRDesignElement[] vCFArr = null;
						if (vCFArr != null && vCFArr.length > 0) {
							int vHeight = getMaximunHeight(vCFArr);
							vColumnFooterBand.setHeight(vHeight);
						} else {
							vColumnFooterBand.setHeight(0);
						}

						if(isOverrideDet()){
							vSummaryBand.getChildren().clear();
						}
						int vSummaryAvailableWidth = getReportDesign().getColumnWidth();
						// The totals row goes into the summary band, 1 pixel taller than its
						// tallest element. Before the first total a "TOTALI" label (or the
						// LAB.0349 message) is added at the left, 100 wide and as high as that
						// first element. Its font size is the height minus 4, so 8 for 12.
						JRDesignElement[] vSFTArr = vDriver.createJasperSummaryFooterArrFromLoocupData(vSummaryAvailableWidth,
								ReportUtility.VERYLIGHT_GRAY, null, iMaxFontSize);
	
						if (vSFTArr != null) {
							int vMaxSummeryHeight = getMaximunHeight(vSFTArr);
							if(isOverrideDet()){
								vSummaryBand.setHeight(vMaxSummeryHeight + 1);
							}
							boolean vDescriptionAdded = false;
							for (int i = 0; i < vSFTArr.length; i++) {
								JRDesignElement element = vSFTArr[i];
								if (element != null) {
									if (!vDescriptionAdded) {
										JRDesignTextField vTotalLabelText = new JRDesignTextField();
										JRDesignExpression vTotalLabelTextExpr = new JRDesignExpression();
										vTotalLabelText
												.setMode(JRDesignElement.MODE_OPAQUE);
										vTotalLabelText
												.setBackcolor(ReportUtility.VERYLIGHT_GRAY);
										vTotalLabelText.setForecolor(Color
												.decode("#000000"));
										vTotalLabelText
												.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_LEFT);
										vTotalLabelText
												.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_TOP);
										vTotalLabelText.setLeftPadding(2);
										vTotalLabelText.setX(0);
										vTotalLabelText.setY(0);
										vTotalLabelText.setWidth(100);
										vTotalLabelText.setHeight(element
												.getHeight());
										vTotalLabelText
												.setFontSize(vTotalLabelText
														.getHeight() - 4);
										vTotalLabelText.setBold(true);
										String vTotString = LangManager
												.getMessage("LAB.0349");
										if (vTotString == null
												|| "".equalsIgnoreCase(vTotString
														.trim()))
											vTotString = "TOTALI";
										// The label is stored as the Java expression
										// String.valueOf("...") because text fields take
										// expressions, not plain text.
										String vTotalLabelTextString = "String.valueOf(\""
												+ vTotString + "\")";
										vTotalLabelTextExpr
												.setValueClassName("java.lang.String");
										vTotalLabelTextExpr
												.setText(vTotalLabelTextString);
										vTotalLabelText
												.setExpression(vTotalLabelTextExpr);
										vTotalLabelText.setItalic(true);
										vTotalLabelText.setBold(false);
										vSummaryBand
												.addElement(vTotalLabelText);
										vDescriptionAdded = true;
									}
									vSummaryBand.addElement(element);
								}
							}
						}
					} else {
						JRDesignElement[] vRowArr = vDriver
						.createMultiColumnDetail(getReportDesign().getColumnWidth(), iExplodeGroup, iMaxFontSize, getDetailColumnDisposition(), false);
						int vHeight = 0;	
						if (vRowArr.length > 0) {
							for (int i = 0; i < vRowArr.length; i++) {
								JRDesignElement element = vRowArr[i];
								vHeight = Math.max(vHeight,
												element.getY() + element.getHeight());
							}
							
							JRDesignRectangle vLine = new JRDesignRectangle();
							vLine.setX(0);
							vLine.setY(vHeight+6);
							vLine.setHeight(0);
							vLine.setWidth(getReportDesign().getColumnWidth());
							vLine.setBackcolor(ReportUtility.VERYLIGHT_GRAY);
							vLine.setMode(JRDesignElement.MODE_OPAQUE);
							vDetailBand.addElement(vLine);
							
							vDetailBand.setHeight(vHeight+10);
							vDetailBand.setSplitAllowed(true);
						}  else {
							vDetailBand.setHeight(0);							
						}
						
						if (vRowArr != null){
						for (int i = 0; i < vRowArr.length; i++) {
							JRDesignElement vElement = vRowArr[i];
							vDetailBand.addElement(vElement);
						}
						}
					}
						}
					
					
					
					
					// Groups are rebuilt here only when the driver reports group-by columns, and
					// this runs even when OverrideDet is off.
					setGroupByArr(null);
					
						String[] vGroups = vDriver.getGroupBy();
						if (vGroups != null) {
							ArrayList vExistingSortList = new ArrayList(getReportDesign().getSortFieldsList());
							Iterator iterator = vExistingSortList.iterator();
							while (iterator.hasNext()) {
								JRSortField vExistingSort = (JRSortField) iterator.next();
								getReportDesign().removeSortField(vExistingSort);
								}
							setGroupByArr(vDriver.getGroupByArr(vUsedWidth));
							for (int i = 0; i < getGroupByArr().length; i++) {
								JRDesignGroup vGroup = getGroupByArr()[i];
								try {
									String vGroupName = vGroup.getName();
									// With NPOnBreak, the break group (the first group when BrkGrp
									// is empty, otherwise each listed name) starts a new page,
									// together with every group already in the design. For groups
									// A, B, C with BrkGrp "B", reaching B marks A and B; C is not
									// marked.
									if (((i == 0) && (iBrkGrpList.isEmpty())) || (iBrkGrpList.contains(vGroupName)) ){
										if(iForceNPOnBreak){
											JRGroup[] vGrpArr = getReportDesign().getGroups();
											for (int j = 0; j < vGrpArr.length; j++) {
												vGrpArr[j].setStartNewPage(true);
											}
											vGroup.setStartNewPage(true);
										}
									}
									getReportDesign().addGroup(vGroup);
									JRDesignSortField vSortFromGroupBy = new JRDesignSortField();
									vSortFromGroupBy.setName(vGroup.getName());
									vSortFromGroupBy.setOrder(JRDesignSortField.SORT_ORDER_ASCENDING);
									getReportDesign().addSortField(vSortFromGroupBy);
								} catch (JRException ex) {
									LogManager.error(ex);
									UIReportGenerator.log(ex.toString(), false);
								}
							}
							// As in the subreport branch, the earlier sort fields are added back
							// after the group sorts.
							iterator = vExistingSortList.iterator();
							while (iterator.hasNext()) {
								JRSortField vExistingSort = (JRSortField) iterator.next();
								try {
								getReportDesign().addSortField(vExistingSort);
								} catch (JRException ex) {
									LogManager.error(ex);
								}
							}
				            Map vGroupByVarMap = getReportDesign().getVariablesMap();
							for (int i = 0; i < getGroupByArr().length; i++) {
								JRDesignVariable[] vVarArr2 = vDriver
										.createJasperVariableArrFromLoocupData(getGroupByArr()[i]);
								for (int j = 0; j < vVarArr2.length; j++) {
									JRDesignVariable variable = vVarArr2[j];
									try {
										if (!vGroupByVarMap.containsKey(variable.getName())) {
											getReportDesign().addVariable(variable);
										}
									} catch (JRException ex) {
										LogManager.error(ex);
										UIReportGenerator.log(ex.toString(), false);
									}
								}
							}
							if(iForceNPOnBreak){
							}
						}
					
	/*************************************************************************************************************************************
							 *  	Stringa dei filtri nell'intestazione di pagina
							 ************************************************************************************************************************************/
							
							
							if(iShowFilterString && getFilterExpressionString() != null
									&& !"".equalsIgnoreCase(getFilterExpressionString())){
								// The filter text is added at the bottom of the page header using
								// the CH font size. The band grows by that size plus 6: with CH 9
								// the text is 13 high, the band grows by 15, and the text sits 1
								// above the new bottom.
								int vPageHeightPreFilter =  vPageHeaderBand.getHeight();
								JRDesignStaticText vFilterString =  new JRDesignStaticText();
								Integer vFontDim = (Integer)getFontDimTable().get("CH");
								int vFontDimInt = 8;
								try {
									vFontDimInt = vFontDim.intValue();
								} catch (NumberFormatException e) {
								}
									vFilterString.setHeight(vFontDimInt+4);
								vFilterString.setWidth(getReportDesign().getColumnWidth());
								vFilterString.setFontSize(vFontDimInt);
								vFilterString.setText(getFilterExpressionString());
								vPageHeaderBand.setHeight(vPageHeightPreFilter+vFilterString.getHeight()+2);
								vFilterString.setX(2);
								vFilterString.setY(vPageHeaderBand.getHeight()- vFilterString.getHeight()-1);
								vPageHeaderBand.addElement((JRDesignElement)vFilterString);
							}

					
					// The remaining field-driven bands are added only when earlier bands received
					// fields and OverrideDet is on, which guarantees the FieldDriver exists.
					if (vExistFields && isOverrideDet()) {
						JRDesignElement[] vDetailFieldArr = vFieldDriver
								.createJasperFieldsArrFromLoocupData(
										getReportDesign().getColumnWidth(),
										new Color(250, 250, 255),
										"Detail");
						int vMaxDetailBandHeight = 0;
						for (int i = 0; i < vDetailFieldArr.length; i++) {
							JRDesignElement element = vDetailFieldArr[i];
							if (element != null)
								vMaxDetailBandHeight = Math
										.max(vMaxDetailBandHeight, element
												.getY()
												+ element.getHeight());
						}
						vDetailBand.setHeight(vMaxDetailBandHeight
								+ vDetailBand.getHeight()
								+ (vExistFields ? 2 : 0));
						for (int i = 0; i < vDetailFieldArr.length; i++) {
							JRDesignElement element = vDetailFieldArr[i];
							if (element != null) {
								vDetailBand.addElement(element);
								vExistFields = true;
							}
						}

						JRDesignElement[] vColumnFooterFieldArr = vFieldDriver
								.createJasperFieldsArrFromLoocupData(
										getReportDesign().getColumnWidth(),
										new Color(250, 250, 255),
										"ColumnFooter");
						int vMaxFooterBandHeight = 0;
						for (int i = 0; i < vColumnFooterFieldArr.length; i++) {
							JRDesignElement element = vColumnFooterFieldArr[i];
							if (element != null)
								vMaxFooterBandHeight = Math
										.max(vMaxFooterBandHeight, element
												.getY()
												+ element.getHeight());
						}
						vColumnFooterBand
								.setHeight(vMaxFooterBandHeight
										+ vColumnFooterBand.getHeight()
										+ (vExistFields ? 2 : 0));
						for (int i = 0; i < vColumnFooterFieldArr.length; i++) {
							JRDesignElement element = vColumnFooterFieldArr[i];
							if (element != null) {
								vColumnFooterBand.addElement(element);
								vExistFields = true;
							}
						}
						// The page footer is reset to 50 before growing. Fields ending at 20 then
						// give 50 + 20 + 2 = 72.
						vPageFooterBand.setHeight(50);
						JRDesignElement[] vPageFooterFieldArr = vFieldDriver
								.createJasperFieldsArrFromLoocupData(
										getReportDesign().getColumnWidth(),
										new Color(250, 250, 255),
										"PageFooter");
						int vMaxPageFooterBandHeight = 0;
						for (int i = 0; i < vPageFooterFieldArr.length; i++) {
							JRDesignElement element = vPageFooterFieldArr[i];
							if (element != null)
								vMaxPageFooterBandHeight = Math
										.max(vMaxPageFooterBandHeight, element
												.getY()
												+ element.getHeight());
						}
						vPageFooterBand
								.setHeight(vMaxPageFooterBandHeight
										+ vPageFooterBand.getHeight()
										+ (vExistFields ? 2 : 0));
						for (int i = 0; i < vPageFooterFieldArr.length; i++) {
							JRDesignElement element = vPageFooterFieldArr[i];
							if (element != null) {
								vPageFooterBand.addElement(element);
								vExistFields = true;
							}
						}
						
						JRDesignElement[] vLastPageFooterFieldArr = vFieldDriver
						.createJasperFieldsArrFromLoocupData(
								getReportDesign().getColumnWidth(),
								new Color(250, 250, 255),
								"LastPageFooter");
						int vMaxLastPageFooterBandHeight = 0;
						for (int i = 0; i < vPageFooterFieldArr.length; i++) {
							JRDesignElement element = vLastPageFooterFieldArr[i];
							if (element != null)
								vMaxLastPageFooterBandHeight = Math
										.max(vMaxLastPageFooterBandHeight, element
												.getY()
												+ element.getHeight());
						}
						
						//In case band not present 
						if(isOverrideDet()){
							
							// A last-page footer band is created when the template has none and
							// fields exist, so LastPageFooter fields have a band to go into.
							if(vLastPageFooterBand == null && vExistFields) {
								vLastPageFooterBand = new JRDesignBand();
								getReportDesign().setLastPageFooter(vLastPageFooterBand);
								vLastPageFooterBand =   (JRDesignBand)getReportDesign().getLastPageFooter();								
							}
							
							if(vLastPageFooterBand != null){
								int vBandHeight = vLastPageFooterBand.getHeight();
								vLastPageFooterBand
										.setHeight(vMaxLastPageFooterBandHeight
												+ vBandHeight
												+ (vExistFields ? 2 : 0));
								for (int i = 0; i < vLastPageFooterFieldArr.length; i++) {
									JRDesignElement element = vLastPageFooterFieldArr[i];
									if (element != null) {
										vLastPageFooterBand.addElement(element);
										vExistFields = true;
									}
								}
							}
							JRDesignElement[] vSummaryFieldArr = vFieldDriver
							.createJasperFieldsArrFromLoocupData(
									getReportDesign().getColumnWidth(),
									new Color(250, 250, 255),
									"Summary");
							int vMaxSummaryBandHeight = 0;
							for (int i = 0; i < vSummaryFieldArr.length; i++) {
								JRDesignElement element = vSummaryFieldArr[i];
								if (element != null)
									vMaxSummaryBandHeight = Math
											.max(vMaxSummaryBandHeight, element
													.getY()
													+ element.getHeight());
							}
							vSummaryBand
									.setHeight(vMaxSummaryBandHeight
											+ vSummaryBand.getHeight()
											+ (vExistFields ? 2 : 0));
							for (int i = 0; i < vSummaryFieldArr.length; i++) {
								JRDesignElement element = vSummaryFieldArr[i];
								if (element != null) {
									vSummaryBand.addElement(element);
								}
							}						
						}


	/*************************************************************************************************************************************
								 *  	Per il momento uso i bordi come indicatori.
								 ************************************************************************************************************************************/
								
									JRDesignRectangle vRect = new JRDesignRectangle();
									vRect.setMode(JRDesignElement.MODE_TRANSPARENT);
									vRect.setForecolor(Color.black);
									vRect.setX(0);
									vRect.setY(0);
									vRect.setHeight(vTitleBand.getHeight());
									vRect.setWidth(getReportDesign().getPageWidth()-getReportDesign().getLeftMargin()-getReportDesign().getRightMargin());
									vTitleBand.addElement(vRect);
									vRect = new JRDesignRectangle();
									vRect.setMode(JRDesignElement.MODE_TRANSPARENT);
									vRect.setForecolor(Color.blue);
									vRect.setX(0);
									vRect.setY(0);
									vRect.setHeight(vPageHeaderBand.getHeight());
									vRect.setWidth(getReportDesign().getPageWidth()-getReportDesign().getLeftMargin()-getReportDesign().getRightMargin());
									vPageHeaderBand.addElement(vRect);
									vRect = new JRDesignRectangle();
									vRect.setMode(JRDesignElement.MODE_TRANSPARENT);
									vRect.setForecolor(Color.cyan);
									vRect.setX(0);
									vRect.setY(0);
									vRect.setHeight(vColumnHeaderBand.getHeight());
									vRect.setWidth(getReportDesign().getPageWidth()-getReportDesign().getLeftMargin()-getReportDesign().getRightMargin());
									vColumnHeaderBand.addElement(vRect);
									vRect = new JRDesignRectangle();
									vRect.setMode(JRDesignElement.MODE_TRANSPARENT);
									vRect.setForecolor(Color.green);
									vRect.setX(0);
									vRect.setY(0);
									vRect.setHeight(vDetailBand.getHeight());
									vRect.setWidth(getReportDesign().getPageWidth()-getReportDesign().getLeftMargin()-getReportDesign().getRightMargin());
									vDetailBand.addElement(vRect);
									vRect = new JRDesignRectangle();
									vRect.setMode(JRDesignElement.MODE_TRANSPARENT);
									vRect.setForecolor(Color.magenta);
									vRect.setX(0);
									vRect.setY(0);
									vRect.setHeight(vColumnFooterBand.getHeight());
									vRect.setWidth(getReportDesign().getPageWidth()-getReportDesign().getLeftMargin()-getReportDesign().getRightMargin());
									vColumnFooterBand.addElement(vRect);
									vRect = new JRDesignRectangle();
									vRect.setMode(JRDesignElement.MODE_TRANSPARENT);
									vRect.setForecolor(Color.orange);
									vRect.setX(0);
									vRect.setY(0);
									vRect.setHeight(vPageFooterBand.getHeight());
									vRect.setWidth(getReportDesign().getPageWidth()-getReportDesign().getLeftMargin()-getReportDesign().getRightMargin());
									vPageFooterBand.addElement(vRect);
									vRect = new JRDesignRectangle();
									vRect.setMode(JRDesignElement.MODE_TRANSPARENT);
									vRect.setForecolor(Color.pink);
									vRect.setX(0);
									vRect.setY(0);
									vRect.setHeight(vLastPageFooterBand.getHeight());
									vRect.setWidth(getReportDesign().getPageWidth()-getReportDesign().getLeftMargin()-getReportDesign().getRightMargin());
									vLastPageFooterBand.addElement(vRect);
									vRect = new JRDesignRectangle();
									vRect.setMode(JRDesignElement.MODE_TRANSPARENT);
									vRect.setForecolor(Color.red);
									vRect.setX(0);
									vRect.setY(0);
									vRect.setHeight(vSummaryBand.getHeight());
									vRect.setWidth(getReportDesign().getPageWidth()-getReportDesign().getLeftMargin()-getReportDesign().getRightMargin());
									vSummaryBand.addElement(vRect);
	
							}
				}		
			
			/**
			 * Verifico che il dettaglio stia nello spazio disponibile della pagina,
			 * altrimenti elimino i campi eccedenti.
			 */		
			JasperDesign vDesign = getReportDesign();
				// The free height is the page height minus both margins, title, page header,
				// column header, column footer, the taller of page and last-page footer, and
				// summary. A4 portrait with margins 50 and 40, title 50, header 30, column header
				// 20, footers 30 and summary 15 gives 607.
				JRBand vTitle = vDesign.getTitle();
				JRBand vPageHeader =  vDesign.getPageHeader();
				JRBand vColumnHeader = vDesign.getColumnHeader();
				JRBand vPageFooter =  vDesign.getPageFooter();
				JRBand vColumnFooter = vDesign.getColumnFooter();
				JRBand vLastPageFooter = vDesign.getLastPageFooter();
				JRBand vSummary = vDesign.getSummary();

				int vTitleHeight = vTitle != null ? vTitle.getHeight() : 0;
				int vPHHeight = vPageHeader != null ? vPageHeader.getHeight() : 0;
				int vCHHeight = vColumnHeader != null ? vColumnHeader.getHeight() : 0;
				int vPFHeight = vPageFooter != null ? vPageFooter.getHeight() : 0;
				int vCFHeight = vColumnFooter != null ? vColumnFooter.getHeight() : 0;
				int vLPFHeight = vLastPageFooter != null ? vLastPageFooter.getHeight() : 0;
				int vSummaryHeight = vSummary != null ? vSummary.getHeight() : 0;
				int vAvailableHeight = vDesign.getPageHeight()
										- vDesign.getBottomMargin()
										- vDesign.getTopMargin()
										- vTitleHeight
										- vPHHeight
										- vCHHeight
										- vCFHeight
										- Math.max(vPFHeight,vLPFHeight)
										- vSummaryHeight;
				// A detail band taller than the free height loses every element whose bottom edge
				// is below that height, and is clipped to it.
				if(isOverrideDet() && vAvailableHeight < vDetailBand.getHeight()){
				LogManager.logSYSOUT(
						"Errore Report: Tentato di inserire banda dettaglio alta "
						+ vDetailBand.getHeight() + " ma spazio disponibile "
								+ vAvailableHeight
								+ ". Elimino campi eccedenti lo spazio disponibile");
				List vChildrenList = vDetailBand.getChildren();
				JRDesignElement[] vArr = new JRDesignElement[vChildrenList.size()];
				for (int i = 0; i < vArr.length; i++) {
					vArr[i] = (JRDesignElement)vChildrenList.get(i);
				}
				for (int i = 0; i < vArr.length; i++) {
					JRDesignElement vElement = vArr[i];
					if((vElement.getHeight()+vElement.getY()) > vAvailableHeight) {
						vDetailBand.removeElement(vElement);
					}
				}
				vDetailBand.setHeight(vAvailableHeight);
				}
				if(isOverrideDet()){
					getReportDesign().setDetail( vDetailBand);
				}
				// With CompressSpace, an empty summary, column header or column footer band
				// collapses to height 0.
				if(isCompressSpace() && isOverrideDet()){
					if(vSummaryBand.getChildren().size() < 1)
						vSummaryBand.setHeight(0);
					if(vColumnHeaderBand.getChildren().size() < 1)
						vColumnHeaderBand.setHeight(0);
					if(vColumnFooterBand.getChildren().size() < 1)
						vColumnFooterBand.setHeight(0);
					
				}
				
	}
	
	/**
	 * Returns the height of the tallest element, ignoring y. Null entries are skipped and a null
	 * or empty array gives 0. Elements (y 0, h 12) and (y 20, h 10) give 12.
	 */
	protected static int getMaximunHeight(JRDesignElement[] rowArr) {
		int vRet = 0; int vCandidateMax = 0;
		if (rowArr != null) {
			for (int i = 0; i < rowArr.length; i++) {
				JRDesignElement element = rowArr[i];
				if (element != null) {
					vCandidateMax = element.getHeight();
					vRet = Math.max(vCandidateMax,vRet);
					}
			}
		}
		return vRet;
	}
		
	/**
	 * Returns the lowest bottom edge (y + height). The same two elements give 30.
	 */
	protected static int getMaximunY(JRDesignElement[] rowArr) {
		int vRet = 0; int vCandidateMax = 0;
		if (rowArr != null) {
			for (int i = 0; i < rowArr.length; i++) {
				JRDesignElement element = rowArr[i];
				if (element != null) {
					vCandidateMax = element.getY() + element.getHeight();
					vRet = Math.max(vCandidateMax,vRet);
					}
			}
		}
		return vRet;
	}
	
	/**
	 * Children are compiled first because the master's subreport expressions point to their
	 * compiled files. A failing child does not stop the rest; any failure, child or master, makes
	 * the result false.
	 */
	@Override
	public boolean compile() {
	    boolean vResult = true;

    	if (iSubReports.size() > 0) {
    		AbstractReport vTmpSubReport = null;
    		Iterator vEnumeration = iSubReports.iterator();
        	while(vEnumeration.hasNext()) {
    			vTmpSubReport = (AbstractReport)vEnumeration.next();
    			if (!vTmpSubReport.compile()) vResult = false;
    		}
       	}

		if (!super.compile()) vResult = false;
		
		return vResult;
	}

	/**
	 * Fills each nested ReportTemplate child into its own .jrprint, then fills the master. The
	 * master's data come from the EXB document or the EXB function, together with the columns
	 * buildReport added. Any exception is logged and yields false; the wait dialog is closed
	 * either way.
	 */
	public boolean fill() {
		if(!MainGuiFrame.isActiveWaitDialog() && !isBatchMode()){
			MainGuiFrame.activateWaitDialog(iMainFrame);
		}
		boolean vResult = true;

    	if (iSubReports.size() > 0) {
    		AbstractReport vTmpSubReport = null;
    		Iterator vEnumeration = iSubReports.iterator();
        	while(vEnumeration.hasNext()) {
    			vTmpSubReport = (AbstractReport)vEnumeration.next();	
    			// Only ReportTemplate children are filled here; other kinds are filled by
    			// JasperReports through their subreport elements.
    			if (vTmpSubReport instanceof ReportTemplate) {
    				if (!((ReportTemplate)vTmpSubReport).fill()) vResult = false;
    			}
    		}
       	}

		try {
				Map vParameters = new HashMap();

				// The provider parameter is what each SubReportTemplate element passes down to its
				// child.
				vParameters.put( "EXB_DATA_SOURCE_PROVIDER", new ExbDataSourceProvider() );
				JRDataSource vExb = null;
				Object vDataSourceObj = null;
			
				if(getEXBXMLDocument() != null){
					vDataSourceObj = new ExbDataSource(
							getEXBXMLDocument(),iColsAddedFromSetup);
					
				} else {
					vDataSourceObj = new ExbDataSource ( 
							getEXBFunction(),iColsAddedFromSetup);
				}
				
				// With no records an empty data source is used. The WHEN_NO_DATA setting then
				// still prints every section except the detail.
				if (((ExbDataSource)vDataSourceObj).getRecordCount() < 1 ) {
					vDataSourceObj  = new  JREmptyDataSource();				
				} 
				
				
				File vJRPrintFile = getReportFile();

				// The filled file is deleted at exit unless DEBUG is on.
				if (!MainApplication.DEBUG) {
					vJRPrintFile.deleteOnExit();
				}
				
				String vCompiledFile = getCompiledReportFilePath();			

				String vFilledReport = vJRPrintFile.getAbsolutePath();

				UIReportGenerator.log(": JasperFillManager.fillReportToFile start da " + vCompiledFile + " a " + vFilledReport,false);
				
				// A ReportFormatFactory is passed as the REPORT_FORMAT_FACTORY parameter for this
				// fill.
				vParameters.put("REPORT_FORMAT_FACTORY", new ReportFormatFactory());
				
				JasperFillManager.fillReportToFile(vCompiledFile,vFilledReport, vParameters,(JRDataSource) vDataSourceObj);


				UIReportGenerator.log(": JasperFillManager.fillReportToFile end",false);
				
		} catch (JRException vExc) {
			UIReportGenerator.log("Report fill problem: " + vExc.getMessage(),false);
			vResult = false;
		} 
		catch (Exception e) {
			String vMessage  = e.getMessage(); 
			if(vMessage == null) {
				vMessage = e.toString();
			}	
			UIReportGenerator.log("Report fill problem: " + vMessage, false);
			vResult = false;
		} 
		
		if(MainGuiFrame.isActiveWaitDialog()){
			MainGuiFrame.deactivateWaitDialog();
		}

		return vResult;
	}

	public File getReportFile(){
		// The filled report lives in WORK_DIR under the report code, for example WORK_DIR +
		// "SUB_A01..." + ".jrprint".
		return FileUtility.getFile(WORK_DIR
				+ getReportCode() + ".jrprint");
	}

	public String getReportFilePath(){
		return getReportFile().getAbsolutePath();
	}

	/**
	 * Collects the compiled design paths, master first. Nested ReportTemplate children add their
	 * own lists recursively and SubReportTemplate children add one path each. Other child kinds
	 * add nothing.
	 */
	public Vector getDesignFilesPathList() {
		Vector vDesignFilesList = new Vector();
		vDesignFilesList.addElement(getCompiledDesignFilePath());

    	if (iSubReports.size() > 0) {
    		AbstractReport vTmpSubReport = null;
    		Iterator vEnumeration = iSubReports.iterator();
        	while(vEnumeration.hasNext()) {
    			vTmpSubReport = (AbstractReport)vEnumeration.next();	
    			if (vTmpSubReport instanceof ReportTemplate) {
    				Vector vSubList = ((ReportTemplate)vTmpSubReport).getDesignFilesPathList();
    				for(int i=0; i<vSubList.size(); i++)
    					vDesignFilesList.addElement(vSubList.elementAt(i));
    			}
    			else if (vTmpSubReport instanceof SubReportTemplate) {
    				vDesignFilesList.addElement(vTmpSubReport.getCompiledDesignFilePath());
    			}
    		}
       	}
		
		return vDesignFilesList;
	}

	public String getCoverPath() {
		return iCoverPath;
	}
	public void setCoverPath(String aPath) {
		iCoverPath = aPath;
	}
	public String getBackCoverPath() {
		return iBackCoverPath;
	}
	public void setBackCoverPath(String aPath) {
		iBackCoverPath = aPath;
	}
	
	@Override
	public synchronized int getWidth() {
		return iWidth;
	}
	
	@Override
	public synchronized void setWidth(int aWidth) {
		iWidth = aWidth;
	}
	
	public boolean isOpenProducedDoc(){
		return iOpenProduce;
	}

	public void setOpenProducedDoc(boolean aFlag){
		iOpenProduce = aFlag;
	}



	/**
	 * The first call checks, through TelbetixUtility, whether the object EDT_SCH/G.FRM.REP exists
	 * for the client session, and caches the answer. It selects the G.FRM.REP dialog section and
	 * the PathDir/NameFile output rules.
	 */
	public boolean isNewSetup() {
		boolean vRet = iIsNewSetup;
		if(!iIsNewSetupTested){
			Oggetto vOggetto = new Oggetto("OG", "J5", "EDT_SCH/G.FRM.REP", "");
			iIsNewSetup = 
				TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), vOggetto);
			iIsNewSetupTested = true;
			vRet = iIsNewSetup;
		}
		return vRet;
	}

	/**
	 * Returns DELETE_ON_EXIT, MANTAIN_ON_EXIT or STORE_ON_EXIT, as chosen from the Temp setup
	 * attribute.
	 */
	public int getGeneratedDeleteOnExit() {
		return iFileExistenceOnExit;
	}

	public boolean isCovered(){
		return iIsCovered;
	}

	public String getPassword(){
		return iPassword;
	}
	
	public boolean isBatchMode(){
		return iBatchMode;
	}

	public boolean isOnlyXml() {
		return iOnlyXml;
	}
	
	/**
	 * The context comes from the Setup/Program Context attribute ("" when absent). It names the
	 * environment for the program, FRM and dialog configurations.
	 */
	public String getContext() {
		return iContext;
	}

	public void setContext(String aContext) {
		this.iContext = aContext;
	}

	public Element getSetupMasterEXBElement() {
		return iSetupMasterEXBElement;
	}

	public void setSetupMasterEXBElement(Element aSetupMasterEXBElement) {
		this.iSetupMasterEXBElement = aSetupMasterEXBElement;
	}

}
