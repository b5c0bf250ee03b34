/*
 * Shows a workflow net, read from the module's XML, as an editable Swing drawing and saves the
 * edited script back to the server. The constructor runs buildModule, which gets and parses the
 * XML when none is static. It then calls buildNet, which reads the Setup/Program/WFD options and
 * normalizes the Contenuto script: <br> becomes a newline, an empty script gets a default net, and
 * the ::DOC section is split off into iDoc. buildNet then fills a NetContext and adds the
 * LoocupWFDManager drawing panel. Saving runs the script through controlScript, then
 * getScriptPerAS400 puts iDoc back and converts newlines to <br>. The function keys F3, F5, F12
 * and F23 first offer to save when the script differs from iCurrScp.
 */
package Telbetix.smeui.uiworkflow;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.ImageUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.log.LogUtility;
import Telbetix.smeui.uicommand.UIAbstractAction;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uidynamicimage.UIImageManager;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.CustomActionKeyFunction;
import Telbetix.smeui.uimainmodule.FunctionKeyObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.XMLErrorEvent;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiparg30.UISectionSelector;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UISaveKeys;
import Telbetix.smeui.uiutilities.UISavingService;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.wfd.AttributeMapProvider;
import Telbetix.smeui.wfd.ImageCreator;
import Telbetix.smeui.wfd.LoocupWFDManager;
import Telbetix.smeui.wfd.MessageProvider;
import Telbetix.smeui.wfd.NetContext;
import Telbetix.smeui.wfd.PlaceInfoProvider;
import Telbetix.smeui.wfd.PopupMenuBuilder;
import Telbetix.smeui.wfd.net.api.Scriptable;
import Telbetix.smeui.wfd.net.api.StatoImpegnoTelbetix;
import Telbetix.smeui.wfd.net.figures.ArcImpl;
import Telbetix.smeui.wfd.net.figures.telbetix.TelbetixPlaceImpl;
import Telbetix.smeui.wfd.net.figures.telbetix.TelbetixTransitionImpl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jhotdraw.draw.ImageOutputFormat;

/**
 * The panel is also handed to NetContext as its place-info, popup-menu, image and attribute-map
 * provider, so the drawing calls back into this instance for token checks, context menus, icons
 * and attribute lists.
 */
public class UIWorkflowDesignModule extends AbstractModulePanel implements PopupMenuBuilder, ImageCreator,
		AttributeMapProvider, PlaceInfoProvider, MessageProvider {
	public static final LogManager.LOGGER LOG_CODE = LogManager.LOGGER.WFD;
	private static final long serialVersionUID = 1L;
	private static final boolean FILTER_TOKEN = false;
	private static final boolean MANAGE_STATUS = false;
	private static final String EDT_WFA = "EDT_WFA";
	/**
	 * Section markers in the net script: ::DOC is cut out before drawing and put back on save, and
	 * ::T01 and ::GRA decide where it is inserted or cut.
	 */
	protected static final String TAG_DOC = "::DOC";
	protected static final String TAG_T01 = "::T01";
	protected static final String TAG_GRA = "::GRA";
// ***************** ATTRIBUTI ************************************************
	
	private String iTitolo1 = TelbetixUtility.decodeObject(
			MainGuiFrame.getClientSessionID(), "J1", "GRA", "WFD");
	private String iTitolo2 = null;
	
	/**
	 * Set only in buildNet when the XML has a Contenuto node; otherwise it stays null, which is
	 * why most methods test it before use.
	 */
	LoocupWFDManager iWFDManager = null;
	private JMenu iMenuFile = null;
	
	/**
	 * Execution state per transition Id, read from Transizioni/Transizione; when an Id repeats,
	 * the first entry wins.
	 */
	Map<String, StatoImpegnoTelbetix> vTransitionMap = new HashMap<String, StatoImpegnoTelbetix>();
	
	/**
	 * Documentation section split off by getScriptSenzaDOC and put back by getScriptPerAS400; when
	 * it is still null at save time, a bare ::DOC header followed by three newlines is used.
	 */
	private String iDoc;
	/**
	 * Plain-text script at the last successful save; the exit and reload keys compare the
	 * manager's script with it to decide whether to ask about saving.
	 */
	private String iCurrScp;	
	/**
	 * Place codes that hold a token, loaded on the first isTokenPresent call for an order net and
	 * kept for the panel's lifetime.
	 */
	private Hashtable<String, Boolean> iTokenList;
	private static final String WFD_FileName = "WFD.properties";
	
	
	/**
	 * Builds no module: no XML is loaded and iWFDManager stays null.
	 */
	public UIWorkflowDesignModule() {
		super();
	}
	
	public UIWorkflowDesignModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, 
			Document aXmlDocument) {
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		buildModule();
	}
	
// ******************** private & protected *********************************
	
	private void buildModule() {
		// On a parse failure an XMLErrorEvent goes to the main frame and the method returns before
		// buildNet, so the panel stays empty.
		setLayout(new BorderLayout());
		if (!hasStaticXML()) {
			UIXmlService vXmlService = new UIXmlService(getFunInputStructure());
			//richiedo l'xml del modulo
			String vXml = vXmlService.requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID());
			vXmlService = null;
			try {
				iXMLDocument = DocumentHelper.parseText(vXml);
			} 
			catch (DocumentException exc) {
				XMLErrorEvent vEvt = new XMLErrorEvent(this, vXml);
				getMainFrame().guiActionRequested(vEvt);
				CursorUtility.setDefaultCursor(this);
				return;
			}
		}
		Element vServiceNode = (Element)iXMLDocument.getRootElement().selectSingleNode("Service");
		// The Service node's Funzione attribute is decoded into the input structure only when none
		// was passed to the constructor.
		String vFun = vServiceNode.attributeValue("Funzione");
		if (iFunInputStructure == null)
			iFunInputStructure = new UIFunctionDecoder(vFun).getFunInput();
		buildNet();
	}
	
	public LoocupWFDManager getWFDManager() {
		return iWFDManager;
	}
	
	public void buildNet(){
		// Defaults used when Setup/Program/WFD or its attributes are missing: editable, with 80x50
		// transitions.
		Boolean vIsEditable = true;
		int vDefaultWidth = 80;
		int vDefaultHeight = 50;
		//Elaboro l'xml e costruisco il diagramma
		//ricerco nodo setup
		Element vSetupNode = (Element)getXMLDocument().selectSingleNode("/*/Setup/Program");
		if (vSetupNode != null){
			Element vWfd = vSetupNode.element("WFD");
			if (vWfd != null){
				// Only an Update value of "No", in any case, makes the net read-only; a missing
				// attribute keeps it editable.
				vIsEditable = !"No".equalsIgnoreCase(vWfd.attributeValue("Update"));
				try{
					// A value that is not a number falls back to the default; for example
					// DefWidth="abc" gives 80.
					vDefaultWidth = Integer.parseInt(vWfd.attributeValue("DefWidth", "80"));
				}
				catch (Exception exc){
					vDefaultWidth = 80;
				}
				try{
					vDefaultHeight = Integer.parseInt(vWfd.attributeValue("DefHeight", "50"));
				}
				catch (Exception exc){
					vDefaultHeight = 50;
				}
			}
		}
		Element vContenutoNode = (Element)iXMLDocument.getRootElement().selectSingleNode("Contenuto");
		String vScriptNormalizzato = null;
		if (vContenutoNode != null){
			String vScript = (String)vContenutoNode.getData();
			vScriptNormalizzato = getScriptSenzaBR(vScript);
			// A blank script, or one made only of empty lines, is replaced by a minimal net:
			// transition XXX01 going from start place LLL01 (Tip I) to final place LLL03 (Tip F).
			if (StringUtility.isEmpty(vScriptNormalizzato) || isEmptyScript(vScriptNormalizzato)){
				vScriptNormalizzato = "::TRA Name=\"XXX01\" Des=\"Transizione\" PosY=\"0300\" PosX=\"0600\"\n" +
						" ::FROM\n" +
						"    ::LUO Name=\"LLL01\" PosY=\"0200\" PosX=\"0600\" Tip=\"I\" Des=\"Partenza\"\n" +
						" ::TO\n" +
						"    ::LUO Name=\"LLL03\" PosY=\"0400\" PosX=\"0600\" Tip=\"F\" Des=\"Finale\"\n";
			}
			// This runs after the default is chosen, so the default also gets a ::DOC tag: it has
			// no ::T01, so "\n\n::DOC\n" is appended and cut off again, which leaves iDoc =
			// "::DOC\n" and a script ending in two newlines.
			vScriptNormalizzato = getScriptSenzaDOC(vScriptNormalizzato);
		}
		NetContext vNetContext = new NetContext();
		vNetContext.setDefaultTransitionWidth(vDefaultWidth);
		vNetContext.setDefaultTransitionHeight(vDefaultHeight);
		vNetContext.setLoocupWizardScript(EDT_WFA);
		// The log path comes from the session temp file when it can be resolved; otherwise it is
		// built under the log base path from the server session, the user and LOG_CODE, with an
		// .edt extension.
		File vFile = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(), 
				MainGuiFrame.getUser(), LOG_CODE + ".edt");
		String vPath = null;
		if (vFile != null) {
			try {
				vPath = vFile.getAbsolutePath();
			} 
			catch (Exception exc) {
				LogManager.error(exc);
			}
		}
		if (vPath == null) {
			vPath = LogUtility.getLogBasePath() + SystemUtils.FILE_SEPARATOR
						+ MainGuiFrame.getServerSessionID()
						+ "_" + MainGuiFrame.getUser() + "_LO" + LOG_CODE
						+ ".edt";
		}
		vNetContext.setLogFilePath(vPath);
		vNetContext.setDebugMode(MainApplication.DEBUG);
		vNetContext.setPlaceInfoProvider(this);
		
		//recuperare lo stato delle transizioni dall'xml
		List vTransList = getXMLDocument().getRootElement().selectNodes("Transizioni/Transizione");
		for (int i=0; i<vTransList.size(); i++) {
			Element vTrans = (Element)vTransList.get(i);
			String vId = vTrans.attributeValue("Id");
			// Transitions without an Id are skipped, and a repeated Id does not overwrite the
			// first status read.
			if (vId != null && vTransitionMap.get(vId) == null) {
				StatoImpegnoTelbetix vTS = new StatoImpegnoTelbetix(vTrans.attributeValue("Id"));
				vTS.setEseguito(vTrans.attributeValue("Ese"));
				vTS.setImpegno(vTrans.attributeValue("Imp"));
				vTS.setStato(vTrans.attributeValue("Sta"));
				vTransitionMap.put(vId, vTS);
			}
		}
		vNetContext.setTransitionDescriptor(vTransitionMap);
		
		//inserisco il setup nel netcontext
		String vSetup = vSetupNode != null ? vSetupNode.asXML() : "";
		vNetContext.setSetup(vSetup);
		vNetContext.setEditable(vIsEditable);
		try{
			// A missing Key, K1, K2 or K3 element throws a NullPointerException that the empty
			// catch drops; keys set before the failure stay set, so with no K2 only key 1 reaches
			// the context.
			Element vKeyList = iXMLDocument.getRootElement().element("Key");
			Element vK1 = vKeyList.element("K1");
			Element vK2 = vKeyList.element("K2");
			Element vK3 = vKeyList.element("K3");
			vNetContext.setKey(1, vK1.attributeValue("Tipo"), vK1.attributeValue("Parametro"), vK1.attributeValue("Codice"));
			vNetContext.setKey(2, vK2.attributeValue("Tipo"), vK2.attributeValue("Parametro"), vK2.attributeValue("Codice"));
			vNetContext.setKey(3, vK3.attributeValue("Tipo"), vK3.attributeValue("Parametro"), vK3.attributeValue("Codice"));
		}
		catch (Exception exc){}
		//		applico il codice script esistente
		if (vContenutoNode != null){
			try{
				// When object 1 is of type TA, transitions become F5 and places F6, both with
				// object 1's code as parameter; otherwise transitions are F2 with no parameter and
				// places get no type. getPopupMenu follows the same rule.
				if ("TA".equals(getFunInputStructure().getTipoOggetto1())) {
					vNetContext.setTipoTransizione("F5");
					vNetContext.setParametroTransizione(getFunInputStructure().getCodiceOggetto1());
					vNetContext.setTipoLuogo("F6");
					vNetContext.setParametroLuogo(getFunInputStructure().getCodiceOggetto1());
				}
				else {
					vNetContext.setTipoTransizione("F2");
					vNetContext.setParametroTransizione("");
					vNetContext.setTipoLuogo("");
					vNetContext.setParametroLuogo("");
				}
				Dimension vScreenSize = Toolkit.getDefaultToolkit().getScreenSize(); 
				// The drawing area is the screen minus fixed margins; on a 1920x1080 screen this
				// gives x=70, y=30, width 1770, height 780.
				vNetContext.setBounds(70, 30, (int)vScreenSize.getWidth() - 150, (int)vScreenSize.getHeight() - 300);
				vNetContext.setScript(vScriptNormalizzato);
				vNetContext.setPopupMenuBuilder(this);
				vNetContext.setImageCreator(this);
				vNetContext.setAttributeMapProvider(this);
				iWFDManager = new LoocupWFDManager(vNetContext);
				iWFDManager.init();
				// A read-only order net gets the phase legend under the drawing; every other net
				// fills the panel on its own.
				if (!vIsEditable && vNetContext.isOrdine()){
					setLayout(new BorderLayout());
					add(iWFDManager.getDrawingPanel(), BorderLayout.CENTER);
					add(getOrderLegendPanel(), BorderLayout.SOUTH);
				}
				else add(iWFDManager.getDrawingPanel());
				
			}
			catch (Exception vExc){
				// The message falls back from localized message to message to toString, so the
				// user always sees some text; the full XML is then opened in the debug viewer.
				String vMsg = vExc.getLocalizedMessage();
				if (StringUtility.isEmpty(vMsg)) {
					vMsg = vExc.getMessage();
				}
				if (StringUtility.isEmpty(vMsg)) {
					vMsg = vExc.toString();
				}
				UIMessageShower.displayErrorMessage(this, vMsg, getMainFrame());
				LogManager.error(vExc);
				String vXml;
				try {
					String vTmpXml = UIXmlUtilities.writeToStringFromDocument(iXMLDocument);
					vXml = vTmpXml;
				}
				catch (IOException e) {
					LogManager.error(e);
					vXml = "";
				}
				new XmlDebug().showXml(vXml);
			}
		}
		// The drawing panel is added after the panel has been laid out, so the panel is
		// invalidated and repainted to show it.
		invalidate();
		repaint();
	}
	
	private boolean isEmptyScript(String aScriptNormalizzato) {
		// Returns true for null or when every line is empty; for example "\n\n".split("\n") yields
		// no elements, so the loop never runs and the result is true.
		String[] vLines = aScriptNormalizzato != null ? aScriptNormalizzato.split("\n") : null;
		if (vLines == null) return true;
		for (int i=0; i<vLines.length; i++) {
			if (StringUtility.isNotEmptyString(vLines[i])) return false;
		}
		return true;
	}
	
	private JPanel getOrderLegendPanel() {
		// Builds the legend for order nets: the net object's decoded name, then the six phase
		// icons (codes 1 to 6 of V2/WF_01), then two SI/NO symbols forced to 16x16 pixels.
		JPanel vPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		Oggetto vOgg = null;
		String vDec = null;
		ImageIcon vImage = null;
		JLabel vImageLabel = null;
		//icona Rete ordine
		vImageLabel = new JLabel(LangManager.getMessage("LAB.0156") + ".    ");
		vPanel.add(vImageLabel);
		vOgg = new Oggetto("OG", "V2", "WF_01", "");
		vDec = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), vOgg);
		vImageLabel = new JLabel(vDec + ": ");
		vImageLabel.setToolTipText(vDec);
		vPanel.add(vImageLabel);
		//icone delle fasi
		for (int i=1; i<=6; i++) {
			vOgg = new Oggetto("V2", "WF_01", "" + i, "");
			vDec = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), vOgg);
			vImage = new ImageIcon(TelbetixImageUtility.getImageUrl(vOgg.getTipo(), vOgg.getParametro(), vOgg.getCodice(), null));
			vImageLabel = new JLabel(vDec + ", ", vImage, JLabel.LEFT);
			vImageLabel.setToolTipText(vDec);
			vPanel.add(vImageLabel);
		}
		//simbolo disponibilità in transito end
		vImageLabel = new JLabel("        " + LangManager.getMessage("MSG.0439") + ": ");
		vImageLabel.setToolTipText(vDec);
		vPanel.add(vImageLabel);
		vOgg = new Oggetto("V2", "SI/NO", "1", "");
		vDec = LangManager.getMessage("MSG.0438") + ", ";
		//forza la dimensione dell'immagine
		vImage = ImageUtilities.imageResise(new ImageIcon(TelbetixImageUtility.getImageUrl(vOgg.getTipo(), vOgg.getParametro(), vOgg.getCodice(), null)), 16, 16);  
				 
		vImageLabel = new JLabel(vDec, vImage, JLabel.LEFT);
		vImageLabel.setToolTipText(vDec);
		vPanel.add(vImageLabel);
		//simbolo data non restituita
		vOgg = new Oggetto("V2", "SI/NO", " ", "");
		vDec = LangManager.getMessage("MSG.0364");
		//forza la dimensione dell'immagine
		vImage = ImageUtilities.imageResise(new ImageIcon(TelbetixImageUtility.getImageUrl(vOgg.getTipo(), vOgg.getParametro(), vOgg.getCodice(), null)), 16, 16);
		
		//l'immagine ridimensionata viene assegnata all'etichetta
		vImageLabel = new JLabel(vDec, vImage, javax.swing.JLabel.LEFT);
		vImageLabel.setToolTipText(vDec);
		vPanel.add(vImageLabel);
		return vPanel;
	}

	/**
	 * Estrae la sezione ::DOC dallo script memorizzandola in iDoc.
	 * Se il tag ::DOC manca, lo aggiunge prima del tag ::T01 (o in coda allo script).
	 * @param scriptNormalizzato
	 * @return Lo script senza la sezione ::DOC
	 */
	protected String getScriptSenzaDOC(final String scriptNormalizzato) {
		if (scriptNormalizzato == null) {
			return scriptNormalizzato;
		}
		String vValidScp = scriptNormalizzato;
		int vPosT01 = vValidScp.indexOf(TAG_T01);
		int vPosDoc = vValidScp.indexOf(TAG_DOC);
		//Se non esiste il tag DOC allora lo aggiungo al tag ::T01, se vPosT01 > 0
		if (vPosDoc < 0) {
			StringBuffer vTmp = new StringBuffer();
			// ::DOC goes before ::T01 only when ::T01 sits after position 0; a missing ::T01, or
			// one at the very start, sends ::DOC to the end of the script.
			if (vPosT01 > 0) {
				vTmp.append(vValidScp.substring(0, vPosT01));
				vTmp.append("\n\n").append(TAG_DOC).append("\n");
				vTmp.append(vValidScp.substring(vPosT01));
			}
			else {
				vTmp.append(vValidScp);
				vTmp.append("\n\n").append(TAG_DOC).append("\n");
			}
			vValidScp = vTmp.toString();
		}
		// The position is searched again because the insertion above may have moved or created the
		// tag.
		vPosDoc = vValidScp.indexOf(TAG_DOC);
		if (vPosDoc > 0) {
			int vPosGra = vValidScp.indexOf(TAG_GRA);
			// When ::GRA is absent (index -1) or comes before ::DOC, everything from ::DOC to the
			// end is cut; for example "A\n::GRA g\n::DOC d" gives iDoc = "::DOC d" and the script
			// "A\n::GRA g\n".
			if (vPosDoc > vPosGra) {
				iDoc = vValidScp.substring(vPosDoc);
				vValidScp = vValidScp.substring(0, vPosDoc);
			}
			else if (vPosGra > 0 && vPosDoc < vPosGra) {
				iDoc = vValidScp.substring(vPosDoc, vPosGra);
				StringBuffer vBuf = new StringBuffer(vValidScp.substring(0, vPosDoc));
				vBuf.append(vValidScp.substring(vPosGra));
				vValidScp = vBuf.toString();
			}
		}
		return vValidScp;
	}
	
	/**
	 * Same split as getScriptSenzaDOC but without adding a missing ::DOC tag, so iDoc keeps its
	 * previous value when the script has none.
	 */
	protected String getScriptSenzaDOC_old(final String scriptNormalizzato) {
		if (scriptNormalizzato == null) {
			return scriptNormalizzato;
		}
		String vValidScp = scriptNormalizzato;
		int vPosDoc = vValidScp.indexOf(TAG_DOC);
		if (vPosDoc > 0) {
			int vPosGra = vValidScp.indexOf(TAG_GRA);
			if (vPosDoc > vPosGra) {
				iDoc = vValidScp.substring(vPosDoc);
				vValidScp = vValidScp.substring(0, vPosDoc);
			}
			else if (vPosGra > 0 && vPosDoc < vPosGra) {
				iDoc = vValidScp.substring(vPosDoc, vPosGra);
				StringBuffer vBuf = new StringBuffer(vValidScp.substring(0, vPosDoc));
				vBuf.append(vValidScp.substring(vPosGra));
				vValidScp = vBuf.toString();
			}
		}
		return vValidScp;
	}
	
	//sostituisce i <br> dello script con gli a capo
	protected String getScriptSenzaBR(String aScript){
		LogManager.log(LOG_CODE, " ************ script in ingresso ***************  F=" + getFunInputStructure());
		LogManager.log(LOG_CODE, aScript);
		StringBuffer vScp = new StringBuffer();
		// split drops trailing empty pieces and a newline follows each piece, so "a<br>b" becomes
		// "a\nb\n" and "a<br><br>" becomes "a\n".
		String[] vTokens = aScript.split("<br>");
		for (int i=0; i<vTokens.length; i++){
			vScp.append(vTokens[i]);
			vScp.append("\n");
		}
		String vScriptSenzaBR = vScp.toString();
		LogManager.log(LOG_CODE, "**************** script trasformato in: ");
		LogManager.log(LOG_CODE, vScriptSenzaBR);
		return vScriptSenzaBR;
	}
	
	/**
	 * Metodo che permette di recuperare le azioni da eseguire dopo che l'interfaccia grafica 
	 * e' stata mostrata all'utente
	 */
	@Override
	public void doAfterShowInitialization() {
		CursorUtility.setWaitCursor(this);
		super.doAfterShowInitialization();
		// The net's change listener is switched on only after the panel is shown, and only for
		// editable nets, so the load itself is not recorded as a change.
		if (iWFDManager != null && iWFDManager.isEditable()) {
			iWFDManager.activateNetChangeListener();
		}
		CursorUtility.setDefaultCursor(this);
	}

	@Override
	public String getTitolo1() {
		return iTitolo1 != null ? iTitolo1 : "";
	}

	@Override
	public String getTitolo2() {
		return iTitolo2 != null ? iTitolo2 : "";
	}

	@Override
	public boolean isMenuModule() {
		return true;
	}

	@Override
	public String getModuleCode() {
		return "WORKFLOW_MODULE";
	}		

	/**
	 * Recupera la versione modulo specifica
	 * 
	 * @return La versione modulo
	 */
	@Override
	public String getModuleSubVersion() {
		return "1326";
	}

	@Override
	public Hashtable<FunctionKeyObject, Boolean> getAddedFixFunctionActivationHash() {
		// F6 (save) and F7 (save as) are enabled only for editable nets, and also when the manager
		// was never built.
		Hashtable<FunctionKeyObject, Boolean> vFixedFunctionMap = new Hashtable<FunctionKeyObject, Boolean>();

		vFixedFunctionMap.put(
				new FunctionKeyObject(F01_KEY, LangManager.getMessage("LAB.0009")),
				Boolean.TRUE);
		vFixedFunctionMap.put(
				new FunctionKeyObject(F03_KEY, LangManager.getMessage("LAB.0010")),
				Boolean.TRUE);
		vFixedFunctionMap.put(
				new FunctionKeyObject(F05_KEY, LangManager.getMessage("LAB.0011")),
				Boolean.TRUE);
		vFixedFunctionMap.put(
				new FunctionKeyObject(F06_KEY, LangManager.getMessage("LAB.0012")),
				iWFDManager != null ? iWFDManager.isEditable() : true);
		vFixedFunctionMap.put(
				new FunctionKeyObject(F07_KEY, LangManager.getMessage("LAB.0013")),
				iWFDManager != null ? iWFDManager.isEditable() : true);
		vFixedFunctionMap.put(
				new FunctionKeyObject(F12_KEY, LangManager.getMessage("LAB.0015")),
				Boolean.TRUE);
		return vFixedFunctionMap;
	}

	@Override
	public ArrayList<CustomActionKeyFunction> getAddedCustomActionList() {
		
		ArrayList<CustomActionKeyFunction> vRetTable = new ArrayList<CustomActionKeyFunction>(); 
		
		//salvataggio come immagine in una directory locale
		KeyStroke vALTIStroke = KeyStroke.getKeyStroke(KeyEvent.VK_I,KeyEvent.ALT_GRAPH_DOWN_MASK,true);
		FunctionKeyObject vALTIButtonKey = new FunctionKeyObject(vALTIStroke, "Immagine");
		UIAbstractAction vALTIAction = new UIAbstractAction(this){
			
			private static final long serialVersionUID = 1L;
			
			@Override
			public void performLoocupAction() {
				File vImgFile = UIWorkflowDesignModule.this.getImage();
				if (vImgFile != null) {
					UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure("F(EXD;*SCO;) 1(J1;PATHFILE;" + vImgFile + ")");
					try {
						// The event uses the canonical path; if that cannot be resolved, the
						// IOException is logged and no event is sent.
						vStruct = UIFunctionDecoder.getFunInputStructure("F(EXD;*SCO;) 1(J1;PATHFILE;" + vImgFile.getCanonicalPath() + ")");
						GenericGuiEvent vEvt =  new FunctionToGuiEventDecoder(this).getGuiEvent(vStruct);
						UIWorkflowDesignModule.this.iMainFrame.guiActionRequested(vEvt);
					}
					catch (IOException ex) {
						LogManager.error(ex);
					}
				}
			}
		};
		vRetTable.add(getCustomActionHashRow(vALTIStroke, vALTIButtonKey, vALTIAction));

		// salvataggio come printscreen in una directory locale
		KeyStroke vALTPStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P,
				KeyEvent.ALT_GRAPH_DOWN_MASK, true);
		FunctionKeyObject vALTPButtonKey = new FunctionKeyObject(vALTPStroke,
				"Printscreen");
		UIAbstractAction vALTPAction = new UIAbstractAction(this) {

			private static final long serialVersionUID = 1L;

			@Override
			public void performLoocupAction() {
				// Alt Gr+P sends the file from getPrintScreen through the same EXD *SCO function
				// as the image action.
				File vImgFile = UIWorkflowDesignModule.this.getPrintScreen();
				UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure("F(EXD;*SCO;) 1(J1;PATHFILE;" + vImgFile + ")");
				try {
					vStruct = UIFunctionDecoder.getFunInputStructure("F(EXD;*SCO;) 1(J1;PATHFILE;" + vImgFile.getCanonicalPath() + ")");
					GenericGuiEvent vEvt =  new FunctionToGuiEventDecoder(this).getGuiEvent(vStruct);
					UIWorkflowDesignModule.this.iMainFrame.guiActionRequested(vEvt);
				}
				catch (IOException ex) {
					LogManager.error(ex);
				}
			}
		};
		vRetTable.add(getCustomActionHashRow(vALTPStroke, vALTPButtonKey,vALTPAction));

		return vRetTable;
	}
	
	public JPopupMenu getPopupMenu(Scriptable aScriptable){
		JPopupMenu vResult = null;
		String vTipo = "";
		String vParametro = "";
		String vCodice = "";
		// Transitions with a Telbetix code use that code directly; without one, the type follows
		// buildNet's TA rule and the code is the transition's name in the net.
		if (aScriptable instanceof TelbetixTransitionImpl){
			vTipo = ((TelbetixTransitionImpl)aScriptable).getTipoTelbetix();
			vParametro = ((TelbetixTransitionImpl)aScriptable).getParametroTelbetix();
			vCodice = ((TelbetixTransitionImpl)aScriptable).getCodiceTelbetix();
			if (StringUtility.isEmpty(vCodice)) {
				//le transizioni specifiche della rete ordine (extra rete)
				//non devono essere gestite se la rete non e' modificabile
				if (((TelbetixTransitionImpl)aScriptable).isExtraRete() && iWFDManager != null && !iWFDManager.isEditable()) {
					return vResult;
				}
				if ("TA".equals(getFunInputStructure().getTipoOggetto1())) {
					vTipo = "F5";
					vParametro = getFunInputStructure().getCodiceOggetto1();
				}
				else {
					vTipo = "F2";
					vParametro = "";
				}
				vCodice = ((TelbetixTransitionImpl)aScriptable).getName();
			}
			vResult = new UIPopupMenu(getMainFrame(), getMainFrame(), this, MainGuiFrame.getServerSessionID(),
					new Oggetto(vTipo, vParametro, vCodice, ""));
			if (iWFDManager != null && iWFDManager.isEditable()){
				// Both items go in at index 0, so the edit-rule action ends up first with the
				// separator below it.
				vResult.insert(new JSeparator(), 0);
				vResult.insert(new EditRuleAction(this, LangManager.getMessage("LAB.0350"), aScriptable), 0);
			}
		}
		else if (aScriptable instanceof TelbetixPlaceImpl){
			vTipo = ((TelbetixPlaceImpl)aScriptable).getTipoTelbetix();
			vParametro = ((TelbetixPlaceImpl)aScriptable).getParametroTelbetix();
			vCodice = ((TelbetixPlaceImpl)aScriptable).getCodiceTelbetix();
			// A place gets a menu only when object 1 is of type TA, as type F6 with the place name
			// as code; in every other case the method returns null.
			if ("TA".equals(getFunInputStructure().getTipoOggetto1())) {
				vTipo = "F6";
				vParametro = getFunInputStructure().getCodiceOggetto1();
			}
			else {
				vTipo = "";
				vParametro = "";
			}
			vCodice = ((TelbetixPlaceImpl)aScriptable).getName();
			if (StringUtility.isNotEmpty(vTipo)) {
				vResult = new UIPopupMenu(getMainFrame(), getMainFrame(), this, MainGuiFrame.getServerSessionID(),
						new Oggetto(vTipo, vParametro, vCodice, ""));
			}
		}
		else if (aScriptable instanceof ArcImpl){
		}
		else if (aScriptable != null) {
		}
		else{
			vResult = new UIPopupMenu(getMainFrame(), getMainFrame(), this, MainGuiFrame.getServerSessionID(),
					getFunInputStructure().getOggetto(1));
			if (iWFDManager != null && iWFDManager.isEditable()){
				vResult.insert(new JSeparator(), 0);
				vResult.insert(new EditRuleAction(this, LangManager.getMessage("LAB.0344"), aScriptable), 0);
			}
		}
		return vResult;
	}
	
	private boolean save(boolean aSaveAs){
		boolean vSaveResult = false;
		if (iWFDManager == null) return false;
		// Validation comes first; controlScript can still return true when the user accepts its
		// warnings.
		String vScript = iWFDManager.getScript();
		if (!controlScript(vScript))  return false;
		// The plain script is kept so that, after a successful save, iCurrScp holds the text as
		// edited and not the <br> form sent to the server.
		String vCurrScp = vScript;
		vScript = getScriptPerAS400(vScript);
		Element vKeyElement = (Element)getXMLDocument().getRootElement().selectSingleNode("Key");
		Element vEDTElement = (Element)getXMLDocument().getRootElement().selectSingleNode("Setup/Program/EDT");
		Oggetto vOgg1 = getFunInputStructure().getOggetto(1);
		//forzamento del tipo MB
		vOgg1.setTipo("MB");
		if ("TA".equals(vOgg1.getTipo()) && "WFA".equals(vOgg1.getParametro()))
			vOgg1.setParametro("SCP_WFA");
		Oggetto[] vOggetti = {vOgg1, getFunInputStructure().getOggetto(2), 
				getFunInputStructure().getOggetto(3), getFunInputStructure().getOggetto(4), 
				getFunInputStructure().getOggetto(5), getFunInputStructure().getOggetto(6)};
		// Saving needs both the Key node and Setup/Program/EDT, whose Controllo attribute is
		// passed to the saving service; without either, an error message is shown and the result
		// is false.
		if (vKeyElement != null && vEDTElement != null) {
			UISaveKeys vKeys = new UISaveKeys(vKeyElement);
			UISavingService vSavingService = new UISavingService();
			String vControllo = vEDTElement.attributeValue("Controllo");
			Element vKeysElem = vKeys.toXmlElement();
			if (vKeysElem != null) {
				Element vKey1 = vKeysElem.element("K1");
				// A K1 with a non-empty Codice replaces object 1's parameter with K1's Parametro.
				if (vKey1 != null && StringUtility.isNotEmpty(vKey1.attributeValue("Codice"))) { 
					vOggetti[0].setParametro(vKey1.attributeValue("Parametro"));
				}
				Element vKey2 = vKeysElem.element("K2");
				// A K2 with a code replaces object 2 with an OJ *LIB object only when object 2
				// exists and has an empty code.
				if (vKey2 != null && StringUtility.isNotEmpty(vKey2.attributeValue("Codice")) &&
						getFunInputStructure().getOggetto(2) != null && StringUtility.isEmpty(getFunInputStructure().getOggetto(2).getCodice())) {
					vOggetti[1] = new Oggetto("OJ", "*LIB", vKey2.attributeValue("Codice"), "");
				}
			}
			// Mode 0 is used for save-as (F7) and 1 for a plain save (F6).
			vSaveResult = vSavingService.save(getMainFrame(), vControllo, vKeys, vScript, aSaveAs ? 0 : 1, false, vOggetti, true);
		}
		else {
			//Salvataggio non operativo per carenza Keys
			UIMessageShower.displayErrorMessage(this, LangManager.getMessage("MSG.0380"), getMainFrame());
		}
		// Only a successful save clears the changed flag and records the script, so a failed save
		// keeps the prompts on exit and reload.
		if (vSaveResult) {
			iWFDManager.setChanged(false);
			iCurrScp = vCurrScp;
		}
		return vSaveResult;
	}
	
	/**
	 * Rimette a posto la sezione ::DOC nello script (prima del tag ::GRA, se presente)
	 * e converte gli a capo in <br>.
	 * 
	 * @param vScript
	 * 		Lo script in formato testo
	 */
	protected String getScriptPerAS400(String vScript) {
		if (iDoc == null) iDoc = TAG_DOC + "\n\n\n";
		// With ::GRA after position 0, iDoc goes just before it on its own lines; for example
		// "N\n::GRA g" with iDoc "::DOC d\n" becomes "N\n::DOC d\n::GRA g".
		int vPosGra = vScript.indexOf(TAG_GRA);
		if (vPosGra > 0) {
			StringBuffer vBuf = new StringBuffer(vScript.substring(0, vPosGra));
			if (vBuf.charAt(vBuf.length()-1) != '\r' && vBuf.charAt(vBuf.length()-1) != '\n') {
				vBuf.append("\n");
			}
			vBuf.append(iDoc);
			if (vBuf.charAt(vBuf.length()-1) != '\r' && vBuf.charAt(vBuf.length()-1) != '\n') {
				vBuf.append("\n");
			}
			vBuf.append(vScript.substring(vPosGra));
			vScript = vBuf.toString();
		}
		else {
			// With no ::GRA, iDoc is appended at the end, after a newline if the script does not
			// already end with one.
			char vLastChar = vScript.charAt(vScript.length()-1);
			if (vLastChar == '\r' || vLastChar == '\n') {
				vScript = vScript + iDoc;
			}
			else {
				vScript = vScript + "\n" + iDoc;
			}
		}
		// A carriage return followed by a space and each line feed both become <br>, which
		// reverses getScriptSenzaBR; "N\n::DOC d" becomes "N<br>::DOC d".
		vScript = StringUtility.replace(vScript, "\r ", "<br>");
		vScript = StringUtility.replace(vScript, "\n", "<br>");
		return vScript;
	}
	
	/**
	 * Releases the server lock on objects 1 and 2; success means the reply contains Stato="OK",
	 * and false is returned when there is no input structure.
	 */
	private boolean unlock(){
		boolean vResult = false;
		if (iFunInputStructure != null) {
			UISavingService vService = new UISavingService();
			String vReturnedMessage = vService.unlock(iMainFrame, 
					new Oggetto[]{iFunInputStructure.getOggetto(1), iFunInputStructure.getOggetto(2)});
			if (vReturnedMessage.indexOf("Stato=\"OK\"") != -1) {
				vResult = true;
			}
		}
		return vResult;
	}

	@Override
	public void functionF3Performed() {
		// The prompt appears only when the manager reports changes and the script differs from the
		// one last saved; answer 0 saves, and if the save fails, answer 1 to the follow-up keeps
		// the module open.
		if (iWFDManager != null && 
				iWFDManager.isChanged() && !StringUtility.equals(iCurrScp, iWFDManager.getScript())) {
			//richiedo conferma salvataggio
			int vResponse = UIMessageShower.displayYesNoCancelMessage(this, LangManager.getMessage("MSG.0376"), getMainFrame());
			if (vResponse == 0 && !save(false)) {
				vResponse = UIMessageShower.displayYesNoMessage(this, LangManager.getMessage("MSG.0378"), getMainFrame());
				if (vResponse == 1) return;
			}
		}
		// Any other path falls through to undo(false), including a first answer other than 0,
		// which discards the edits.
		undo(false);
	}

	@Override
	public void functionF23Performed() {
		LogManager.logSYSOUT("Tasto F23");
		if (iWFDManager != null && 
				iWFDManager.isChanged() && !StringUtility.equals(iCurrScp, iWFDManager.getScript())) {
			//richiedo conferma salvataggio
			int vResponse = UIMessageShower.displayYesNoCancelMessage(this, LangManager.getMessage("MSG.0376"), getMainFrame());
			if (vResponse == 0 && !save(false)) {
				vResponse = UIMessageShower.displayYesNoMessage(this, LangManager.getMessage("MSG.0378"), getMainFrame());
				if (vResponse == 1) return;
			}
		}
		// After the save check, the application exits only when the frame is not a popup window
		// and closing is allowed.
		if (!iMainFrame.isPopupWindow() && iCanCloseLoocup) {
			iMainFrame.exit(false);
		}
	}

	private void functionF5Performed_OLD() {
		if (iWFDManager != null && iWFDManager.isChanged()) {
			//richiedo conferma salvataggio
			int vResponse = ExtendedOptionPane.showConfirmDialog(getMainFrame(), 
					LangManager.getMessage("MSG.0376"), LangManager.getMessage("MSG.0127"), JOptionPane.YES_NO_CANCEL_OPTION);
			// Same check as functionF5Performed but with JOptionPane dialogs and fixed English
			// text, and without comparing against iCurrScp.
			if (vResponse == JOptionPane.YES_OPTION && !save(false)) {
				vResponse = ExtendedOptionPane.showConfirmDialog(getMainFrame(), 
						"Save failed. Reload anyway?", "Save message", JOptionPane.YES_NO_OPTION);
				if (vResponse == JOptionPane.NO_OPTION) return;
			}
		}
		super.functionF5Performed();
	}

	@Override
	public void functionF5Performed() {
		if (iWFDManager != null && 
				iWFDManager.isChanged() && !StringUtility.equals(iCurrScp, iWFDManager.getScript())) {
			//richiedo conferma salvataggio
			int vResponse = UIMessageShower.displayYesNoCancelMessage(this, LangManager.getMessage("MSG.0376"), getMainFrame());
			// A failed save asks whether to reload anyway; answer 1 cancels the reload.
			if (vResponse == 0 && !save(false)) {
				vResponse = UIMessageShower.displayYesNoMessage(this, LangManager.getMessage("MSG.0413"), getMainFrame());
				if (vResponse == 1) return;
			}
		}
		super.functionF5Performed();
	}

	@Override
	public void functionF6Performed() {
		save(false);
	}

	@Override
	public void functionF7Performed() {
		save(true);
	}

	@Override
	public void functionF12Performed() {
		if (iWFDManager != null && 
				iWFDManager.isChanged() && !StringUtility.equals(iCurrScp, iWFDManager.getScript())) {
			//richiedo conferma salvataggio
			int vResponse = UIMessageShower.displayYesNoCancelMessage(this, LangManager.getMessage("MSG.0376"), getMainFrame());
			// Answer 2 cancels the close; answer 0 saves, and if the save fails a second
			// yes/no/cancel prompt closes only on answer 0, after unlocking.
			if (vResponse == 2) return;
			if (vResponse == 0) {
				if (!save(false)) {
					vResponse = UIMessageShower.displayYesNoCancelMessage(this, LangManager.getMessage("MSG.0378"), getMainFrame());
					if (vResponse == 1 || vResponse == 2) return;
					unlock();
				}
			}
			else {
				// Closing without saving, or with nothing changed, releases the lock before the
				// inherited close.
				unlock();
			}
		}
		else {
			unlock();
		}
		super.functionF12Performed();
	}
	
	public boolean isEditable(){
		// Delegates to the manager, so it needs buildNet to have created one.
		return iWFDManager.isEditable();
	}
		
	/**
	 * A null script passes; otherwise carriage returns are removed and the script is validated as
	 * the EDT_WFA section via the FRM/VALID section selector.
	 */
	public boolean controlScript(String aScript) {
		if(aScript == null) return true;
		aScript = StringUtility.replace(aScript, "\r", "");
		String vCurrentSectionCode = null;
		String vFunForSectionSelector = "FRM";
		String vMetForSectionSelector = "VALID";
		Element vKeyEl = null;
		UISectionSelector vSectionSelector = new UISectionSelector(
				getMainFrame(), vFunForSectionSelector, vMetForSectionSelector,
				EDT_WFA, vCurrentSectionCode, aScript, vKeyEl, getMainFrame(),
				-1, null);
		String[] vResult = vSectionSelector.getResults();
		Element vMessaggiEl = DocumentHelper.createElement("Messaggi");
		boolean vIsOK = true;
		try {
			if (vResult != null) {
				for (int i = 0; i < vResult.length; i++) {
					// Result lines starting with "ERR::" become severity-40 messages and "WRN::"
					// lines severity-30 messages, using the text after the five-character prefix;
					// for example "WRN::x" gives message "x" at 30.
					if (vResult[i] != null
							&& StringUtility.startsWith(vResult[i], "ERR::")) {
						vIsOK = false;
						Element vMessaggioEl = UIXmlUtilities
								.buildMessageElement(
										UIXmlUtilities
												.encodeString(vResult[i]
														.substring(5)),
										UIXmlUtilities
												.encodeString(vResult[i]
														.substring(5)), 40,
										UIMessageObject.TYPE.INFORMATION);
						vMessaggiEl.add(vMessaggioEl);
					} else if (vResult[i] != null
							&& StringUtility.startsWith(vResult[i], "WRN::")) {
						vIsOK = false;
						Element vMessaggioEl = UIXmlUtilities
								.buildMessageElement(
										UIXmlUtilities
												.encodeString(vResult[i]
														.substring(5)),
										UIXmlUtilities
												.encodeString(vResult[i]
														.substring(5)), 30,
										UIMessageObject.TYPE.INFORMATION);
						vMessaggiEl.add(vMessaggioEl);
					}
				}
			} else {
				// A null result means validation could not run, and it is reported as an error.
				vIsOK = false;
				Element vMessaggioEl = UIXmlUtilities.buildMessageElement(
						LangManager.getMessage("MSG.0382"),
						LangManager.getMessage("MSG.0382"), 40,
						UIMessageObject.TYPE.INFORMATION);
				vMessaggiEl.add(vMessaggioEl);
			}
		} catch (Exception exc) {
			vIsOK = false;
			LogManager.error(exc);
			Element vMessaggioEl = UIXmlUtilities.buildMessageElement(
					LangManager.getMessage("MSG.0382"),
					LangManager.getMessage("MSG.0382") + ": "
							+ exc.getLocalizedMessage(), 40,
					UIMessageObject.TYPE.INFORMATION);
			vMessaggiEl.add(vMessaggioEl);
		}

		// When there are any messages, they are shown in one dialog with an OK option, then a
		// yes/no asks whether to go on; answer 0 makes the script acceptable and any other answer
		// rejects it.
		if (!vIsOK) {
			Element vOpzioniEl = vMessaggiEl.addElement("Opzioni");
			Element vOpzioneOkEl = vOpzioniEl.addElement("Opzione");
			vOpzioneOkEl.addAttribute("Nome", "OK");
			vOpzioneOkEl.addAttribute("Funzione", "*OK");
			UIMessageShower vShower = new UIMessageShower(this.iMainFrame);
			vShower.displayGroupMessage(vMessaggiEl);
			int vSave = 0;
			if (!vIsOK) {
				vSave = UIMessageShower.displayYesNoMessage(this,
						LangManager.getMessage("MSG.0342"), getMainFrame());
			}
			if (vSave != 0) {
				vIsOK = false;
			} else {
				vIsOK = true;
			}

		}
		return vIsOK;
	}
	
	private String verifyScriptWFA(){
		String vScp = "";
		// Lists the objects returned for TA WFA and, for each one's Codice, reads its Contenuto
		// script with <br> turned into newlines; a failure on one entry is logged and the loop
		// moves on.
		String vFun = "F(TRE;*LIS;) 1(OG;TA;WFA) 2(;;)";
		UIFunctionDecoder vFunDec = new UIFunctionDecoder(vFun);
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(vFunDec.getFunInput()));
		List vScriptList = vDoc.selectNodes("/*/Oggetto");
		for (int i=0; i<vScriptList.size(); i++){
			try{
				Element vScpElem = (Element)vScriptList.get(i);
				vFun = "F(WFD;*EDTLET;) 1(TA;WFA;" + vScpElem.attributeValue("Codice") + ") 2(;;)";
				vFunDec = new UIFunctionDecoder(vFun);
				Document vDocScp = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(vFunDec.getFunInput()));
				Element vContenutoElem = (Element)vDocScp.selectSingleNode("/*/Contenuto");
				String vScript = (String)vContenutoElem.getData();
				vScript = StringUtility.replace(vScript, "<br>", "\n");
			}
			catch (Exception exc){
				LogManager.error(exc);
			}
		}
		return vScp;
	}

	public ImageIcon getImagePreV3R1(Hashtable<String, String> aImageAttribute){
		String vIndex = "";
		String vTipo = aImageAttribute.get("Tipo");
		String vParametro = aImageAttribute.get("Parametro");
		String vCodice = aImageAttribute.get("Codice");
		// Builds the icon directly from the image URL for Tipo/Parametro/Codice with an empty
		// index; a missing Desc becomes an empty description.
		String vUrl = TelbetixImageUtility.getImageUrl(vTipo, vParametro, vCodice, vIndex);
		String vDesc = (aImageAttribute != null ? aImageAttribute.get("Desc") : "");
		if (vDesc == null) vDesc = "";
		return new ImageIcon(vUrl, vDesc);
	}

	/**
	 * When TELBETIX.VER is set to anything other than V2R3, the image URL is taken from the Codice
	 * attribute of the first Oggetto in the image service reply. When the version variable is null
	 * or equals V2R3, a fixed icon is returned instead.
	 */
	public ImageIcon getImage(Hashtable<String, String> aImageAttribute){
		String vTelbetixVer = UIVariableManager.getVarValue("TELBETIX.VER");
		if (vTelbetixVer != null && !"V2R3".equalsIgnoreCase(vTelbetixVer)) {
			String vIndex = "";
			String vTipo = aImageAttribute.get("Tipo");
			String vParametro = aImageAttribute.get("Parametro");
			String vCodice = aImageAttribute.get("Codice");
			// For Tipo A, Parametro B and Codice C this builds "F(IMD;LOSER_30;IMG.OGG) 1(A;B;C)";
			// the image manager's XML reply is parsed and its first Oggetto's Codice is used as
			// the icon URL.
			StringBuffer vFun = new StringBuffer("F(IMD;LOSER_30;IMG.OGG) 1(");
			vFun.append(vTipo).append(";").append(vParametro).append(";").append(vCodice).append(")");
			UIFunInputStructure vFunInput = new UIFunctionDecoder(vFun.toString()).getFunInput();
			String vUrl = UIImageManager.getInstance().getImage(getMainFrame(), vFunInput, null);
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vUrl);
			Element vOgg = (Element)vDoc.selectSingleNode("/*/Oggetto");
			vUrl = vOgg.attributeValue("Codice");
			String vDesc = (aImageAttribute != null ? aImageAttribute.get("Desc") : "");
			if (vDesc == null) vDesc = "";
			return new ImageIcon(vUrl, vDesc);
		}
		return IconUtility.getImageIcon("LOOCUP_REP_CHECK_NO");
	}
	
	public Map<String, String> getAttributeMap(String aScript, String aTag){
		String[] vTagArray = null;
		if (aTag != null){
			vTagArray = new String[1];
			// A leading "::" is dropped, so "::TRA" filters on section TRA; a null tag passes a
			// null section array.
			if (aTag.startsWith("::"))
				vTagArray[0] = aTag.substring(2);
			else
				vTagArray[0] = aTag;
		}
		Document vDoc = UIG30Utility.getXmlFormFilteredBySectionArray("RE", "L-", aScript, vTagArray, null);
		if (vDoc != null) {
			//mappa codice domanda -> testo
			LinkedHashMap<String, String> vAttributeMap = new LinkedHashMap<String, String>();
			// Third-level Oggetto nodes become question code to text entries in document order;
			// empty codes are skipped and a missing Testo maps to "", while a null form gives a
			// null map.
			List vQuestionList = vDoc.getRootElement().selectNodes("Oggetto/Oggetto/Oggetto");
			for (int i=0; i<vQuestionList.size(); i++){
				Element vQuestion = (Element)vQuestionList.get(i);
				String vQstCode = vQuestion.attributeValue("Codice");
				if (StringUtility.isNotEmpty(vQstCode))
					vAttributeMap.put(vQstCode, vQuestion.attributeValue("Testo", ""));
			}
			return vAttributeMap;
		}
		return null;
	}
	
// *************** MEtodi e classi interni *********************************	
	
	/**
	 * Legge una chiave dal file WFD.properties presente nella cartella
	 * user.dir\LOOCUP_ESE
	 * 
	 * @param key Chiave interessata
	 * @return Valore della chiave, null se assente o in caso di errore
	 */
	public static String getConfigProp(String key) {
		try {
			// A null Properties object from a failed read throws here, and the catch turns that
			// into null.
			return (String) getProperties().get(key);
		} catch (Exception e) {
			return null;
		}
	} 

	/**
	 * Proprieta' lette dal file WFD.properties
	 * 
	 * @return Proprieta' lette, null in caso di errore di lettura
	 */
	private static Properties getProperties(){
		Properties prop = new Properties();
		try {
			String dirPath = getTestFolder();
			File f = new File(dirPath + File.separator + WFD_FileName);
			// A missing file gives an empty Properties object, not null; only an IOException while
			// reading gives null.
			if (f.exists()) {
				try (FileInputStream vIn = new FileInputStream(f)) {
					prop.load(vIn);
				}
			}
		} catch (IOException ioe) {
			prop = null;
		}
		return prop;

	}

	/**
	 * User.dir\LOOCUP_ESE
	 * 
	 * @return User.dir\LOOCUP_ESE
	 */
	private static String getTestFolder() {
		return SystemUtils.USER_DIR + File.separator + "LOOCUP_ESE" + File.separator;
	}
		
// *************** Metodi da PlaceInfoProvider	
	public boolean isTokenPresent(String placeId) {
	    // Tokens are looked up only for order nets; a place counts as marked when its code was
	    // among the Oggetto codes loaded, and every other net returns false.
	    if (isOrdine()) {
            if (iTokenList == null)
            	buildTokenList();
        	if (iTokenList != null)
        		return iTokenList.get(placeId) != null;
        }
	    return false;
	}

	private void buildTokenList() {
	    	// The map is assigned before loading, so a failed load leaves it empty or partial, and
	    	// isTokenPresent does not retry.
	    	iTokenList = new Hashtable<String, Boolean>();
	    	try{
	    		// The token query reuses the module's object 1 and collects the Codice of every
	    		// Oggetto node at any depth of the reply.
	    		UIFunInputStructure vFunInputStructure = UIFunctionDecoder.getFunInputStructure("F(TRE;LOSER_30;IMG.WFD)");
	    		vFunInputStructure.setOggetto(1, getFunInputStructure().getOggetto(1));
	    		String vXml = UIXmlProvider.readXml(getMainFrame(), vFunInputStructure);
	    		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
	    		List vListaNodiToken = vDoc.selectNodes("//Oggetto");
	    		Iterator iterator = vListaNodiToken.iterator();
	    		while (iterator.hasNext()) {
	    			Element vNodo = (Element) iterator.next();
	    			iTokenList.put(vNodo.attributeValue("Codice"), new Boolean(true));
				}
	    	}
	    	catch (Exception exc) {
	    		if (MainApplication.DEBUG) {
	    			LogManager.error(exc);
	    		}
	    		else {
	    			LogManager.error("Eccezione controllata." + exc.toString() + "\n Maggiori dettagli in modalit\u00e0 di debug");
	    		}
	    	}
	}

	private boolean isOrdine(){
	    	try{
	    		// Object 1 of type F1 marks an order net; any exception, such as a missing input
	    		// structure, counts as not an order.
	    		return "F1".equals(getFunInputStructure().getTipoOggetto1());
	    	}
	    	catch (Exception e){
	    		return false;
	    	}
	} 

	/* (non-Javadoc)
	 * @see Telbetix.smeui.wfd.ImageCreator#getImage(java.lang.String)
	 */
	@Override
	public File getImage(String aFileOutPath){
		File vRet = null;
		try {
		// The PNG is written only when the manager exists, but the file object is returned either
		// way; an IOException is logged and whatever was resolved is returned.
		vRet = FileUtility.getFile(aFileOutPath);
		if (iWFDManager != null) {
			new ImageOutputFormat("PNG", "Portable Network Graphics (PNG)", "png",
                        1).write(vRet, iWFDManager.getDrawing());
		}
		}
		catch (IOException ex) {
			LogManager.error(ex);
		}
		return vRet;
	}

	/**
	 * Immagine della rete in un file PNG temporaneo (modalita' grafica IMG).
	 */
	public File getImage() {
		// The temp file name carries the current time in milliseconds, for example
		// WFD_1700000000000.png, so repeated exports do not collide.
		File vFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "WFD", "WFD_" + System.currentTimeMillis() + ".png");
		return vFile != null ? getImage(vFile.getAbsolutePath()) : null;
	}

	public String getMessage(String code, String[] value) {
		// At most five arguments are passed; a longer array uses only its first five values, and a
		// null or empty array calls the message with no arguments.
		if (value!=null && value.length>=5){
			return LangManager.getMessage(code, value[0], value[1], value[2], value[3], value[4]);	
		}else if (value!=null && value.length==4){
			return LangManager.getMessage(code, value[0], value[1], value[2], value[3]);	
		}else if (value!=null && value.length==3){
			return LangManager.getMessage(code, value[0], value[1], value[2]);	
		}else if (value!=null && value.length==2){
			return LangManager.getMessage(code, value[0], value[1]);	
		}else if (value!=null && value.length==1){
			return LangManager.getMessage(code, value[0]);	
		}else{
			return LangManager.getMessage(code);
		}
	}
	
}
