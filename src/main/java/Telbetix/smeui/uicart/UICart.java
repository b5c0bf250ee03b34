/*
 * Keeps two XML trees in static fields: the favourite functions and the object cart. Dialogs and
 * callers reach them through the getters and the save methods. initialize must run first. In
 * server mode it only builds empty skeletons. Otherwise each tree is fetched from the server with
 * the JA_00_01 ACT.GET function, unless the *CART_DEPOT variable is LOCAL, and falls back to
 * per-user XML files under CART_PATH. saveCart writes a tree back along the same route, server
 * first and then local file. buildCartMenu (popup menus) and executeCartFunction (function
 * strings) are the entry points that open UICartManagerDialog or UIAdvancedCartDialog2.
 */
package Telbetix.smeui.uicart;

import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Preferiti e carrello degli oggetti
 * 
 */
public class UICart{

    /**
     * Data-type keys passed to the load, save and dialog code. A FUNCTIONS value selects "FUN" in
     * server calls and the preferred_menu_ file prefix; any other value is handled as OBJECTS,
     * giving "OBJ" and the cart_ prefix.
     */
    public static final String FUNCTIONS = "FUNCTIONS";
    public static final String OBJECTS = "OBJECTS";
    
    /**
     * Ends with a separator, so a user name or file name can be appended directly. For example,
     * user U1 in environment E1 gives USER_DIR/LOOCUP_DAT/PRE/U1/preferred_menu_E1.xml.
     */
    private static final String CART_PATH = SystemUtils.USER_DIR + SystemUtils.FILE_SEPARATOR + "LOOCUP_DAT" + SystemUtils.FILE_SEPARATOR + "PRE" + SystemUtils.FILE_SEPARATOR;

    /**
     * Both stay null until initialize, a clear method or a successful load assigns them; the
     * getters return them unchanged, so a caller before initialize receives null.
     */
    private static Document FUN_CART_DOCUMENT = null;
    private static Document OBJ_CART_DOCUMENT = null;

    /**
     * DEST_SERVER is the value assumed when *CART_DEPOT is unset. Only a value equal to
     * DEST_LOCAL, ignoring case, skips the server, so any other text behaves like SERVER.
     */
    private static String DEST_SERVER = "SERVER";
    private static String DEST_LOCAL = "LOCAL";
    
    /** Creates a new instance of UICart */
    public UICart() {
    }

	/**
	 * In server mode the carts are reset to empty skeletons without reading the server or any
	 * file; otherwise both carts are loaded, functions first.
	 */
	public static void initialize(){
		if (MainApplication.SERVER) {
            clearFunctions();
            clearObjects();
        } else {
        	loadFunctionCart();
        	loadObjectCart();
        }
	}
	
	public static Document getFunctionsAsXmlDoc(){
		return FUN_CART_DOCUMENT;
	}
	
	public static Document getObjectsAsXmlDoc(){
		return OBJ_CART_DOCUMENT;
	}
	
	/**
	 * Replaces the whole function tree with a fresh skeleton: a Base root with its title, a
	 * Service element and a Header/Livello element. Earlier content is dropped and nothing is
	 * saved here, so a later saveCart persists the empty tree.
	 */
	public static void clearFunctions(){
		FUN_CART_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlString("<Base Testo=\"" + LangManager.getMessage("TIT.0059") + "\"><Service Titolo1=\"Preferiti\" Titolo2=\"\" Funzione=\"F(TRE;*MNU;) 1(;;) 2(;;) 3(;;) P()\"/><Header><Livello Caratteristiche=\"A01\"/></Header></Base>");
	}
	
	public static void clearObjects(){
		OBJ_CART_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlString("<Base Testo=\"" + LangManager.getMessage("MSG.0226") + "\"><Service Titolo1=\"Carrello oggetti\" Titolo2=\"\" Funzione=\"F(TRE;*MNU;) 1(;;) 2(;;) 3(;;) P()\"/><Header><Livello Caratteristiche=\"A01\"/></Header></Base>");
	}
    
    /**
     * Carica l'xml da AS/400 e ritorna true se e' stato caricato correttamente, false nel caso contrario
     * @return true se e' stato caricato correttamente, false nel caso contrario
     */
    private static boolean loadFunctionCartFromAs(){
    	boolean vExit = false;
    	String vResult = loadSavedFromAs(FUNCTIONS);
    	Document vSavedDoc = getCorrectSaved(FUNCTIONS, vResult);
    	// Only a non-null document replaces the current one. A missing SecList block or empty
    	// content leaves the held tree untouched and returns false, which makes loadFunctionCart
    	// fall back to the local files.
    	if (vSavedDoc != null) {
    	    FUN_CART_DOCUMENT = vSavedDoc;
    		vExit = true;
    	}
        return vExit;
    }

    /**
     * Carica il carrello oggetti da AS/400
     * @return true se e' stato caricato correttamente, false nel caso contrario
     */
    private static boolean loadObjectCartFromAs(){
    	boolean vExit = false;
    	String vResult = loadSavedFromAs(OBJECTS);
    	Document vSavedDoc = getCorrectSaved(OBJECTS, vResult);
    	// Same rule as for functions: false keeps the current object tree and lets loadObjectCart
    	// try the local files.
    	if( vSavedDoc != null ){
    	    OBJ_CART_DOCUMENT = vSavedDoc;
    		vExit = true;
    	}
        return vExit;
    }
    
    /**
     * Legge da AS/400 il contenuto salvato e restituisce il testo compreso nel tag SecList, o null
     */
    private static String loadSavedFromAs(String aDataType){
    	// The request is keyed by data type, environment description and user. For FUNCTIONS,
    	// environment E1 and user U1 this gives "F(INT;JA_00_01;ACT.GET) 1(RE;U-;FUN) 2(**;;E1)
    	// 3(**;;U1) 4(;;**)", which is the key the save function uses too.
    	String vFunToSave = "F(INT;JA_00_01;ACT.GET) 1(RE;U-;" + ( aDataType.equals(FUNCTIONS) ? "FUN" : "OBJ" ) + ") 2(**;;" + MainGuiFrame.getDescAmbiente() + ") 3(**;;" + MainGuiFrame.getUser() + ") 4(;;**)";
    	UIFunInputStructure vStructToSave = UIFunctionDecoder.getFunInputStructure(vFunToSave);
    	String vReadResult = UIXmlProvider.readXml(vStructToSave);
    	if( MainApplication.DEBUG ){
    		LogManager.logSYSOUT("Scaricati i preferiti da AS400: " + vReadResult);
    	}
    	String vSavedResult = null;
    	String vStartDelimiter = "<seclist>";
    	String vEndDelimiter = "</seclist>";
    	// Both delimiters must be present, in any letter case. The indexes come from a lower-cased
    	// copy and cut the original text. For "<Base><SecList><Base/></SecList></Base>" the cut
    	// starts after the first "<seclist>" and stops at the first "</seclist>", giving "<Base/>"
    	// after trim. A reply without both tags yields null.
    	if( vReadResult != null && StringUtility.contains(vReadResult, vStartDelimiter, true) && StringUtility.contains(vReadResult, vEndDelimiter, true)  ){
    	    int vStartCutIndex = vReadResult.toLowerCase().indexOf(vStartDelimiter) + vStartDelimiter.length();
    	    int vEndCutIndex = vReadResult.toLowerCase().indexOf(vEndDelimiter); 
    		vSavedResult = new String(vReadResult.substring(vStartCutIndex, vEndCutIndex).trim());
    	}
    	return vSavedResult;
    }
    
    /**
     * Costruisce il documento dal contenuto salvato, null se il contenuto e' vuoto
     */
    private static Document getCorrectSaved(String aDataType, String aContent){
    	Document vDoc = null;
    	// Null or empty content yields null, so the caller keeps its current tree. Otherwise
    	// whatever the XML builder returns is passed back unchanged.
    	if( aContent != null && !"".equalsIgnoreCase(aContent) ) {
    		vDoc = UIXmlUtilities.buildDocumentFromXmlString(aContent);
    		return vDoc;
    	}
    	return vDoc;
    }


    /**
     * Carica l'xml del carrello funzioni, se necessario lo crea in maniera vuota
     */
    private static void loadFunctionCart(){
    	// The variable is read again on every load and save, so changing *CART_DEPOT affects the
    	// next call without a restart.
    	String vSavingVariable = UIVariableManager.getVarValue("*CART_DEPOT");
    	if( vSavingVariable == null ){
    		vSavingVariable = DEST_SERVER;
    	}
        // Short-circuit order matters: with LOCAL the server is never contacted. With any other
        // value a successful server load ends the method before any file is touched.
        if( !DEST_LOCAL.equalsIgnoreCase( vSavingVariable ) && loadFunctionCartFromAs() ){
        	return;
        }
		boolean vSwitchedMode = false;
        // Reaching here with a server target means the server had nothing stored. Unless FAVORITES
        // is DSK, this is treated as the first access after server saving was enabled. An info
        // dialog shows for 10000 ms, and the flag makes the locally loaded tree get pushed to the
        // server at the end.
        if( !DEST_LOCAL.equalsIgnoreCase( vSavingVariable ) && !"DSK".equalsIgnoreCase(UIVariableManager.getVarValue("FAVORITES")) ){
    		ExtendedOptionPane.showInfoDialog(null, LangManager.getMsgDef("VAL.0026", "Preferiti"), LangManager.getMsgDef("MSG.0714", "Primo accesso dopo aver attivato salvataggio preferiti su AS400."), 10000L);
    		vSwitchedMode = true;
        }
    	// Lookup order: the user's file for the environment description, then the user's file for
    	// the environment code, then the shared preferred_menu.xml directly in CART_PATH. The last
    	// candidate is used even if it does not exist.
    	File vPreferredFunctionFile = FileUtility.getFile(CART_PATH + MainGuiFrame.getUser() + SystemUtils.FILE_SEPARATOR +"preferred_menu_" + MainGuiFrame.getDescAmbiente() + ".xml", false, true);
    	if( !FileUtility.fileExists( vPreferredFunctionFile )){
    		//Se non ho trovato il menu preferiti per l'ambiente corrente, cerco quello per il codice dell'ambiente
    		vPreferredFunctionFile = FileUtility.getFile(CART_PATH + MainGuiFrame.getUser() + SystemUtils.FILE_SEPARATOR +"preferred_menu_" + MainGuiFrame.getCodiceAmbienteStatic() + ".xml");
    		if( !FileUtility.fileExists( vPreferredFunctionFile )){
    			vPreferredFunctionFile = FileUtility.getFile(CART_PATH + "preferred_menu.xml");
    		}
    	}
    	FUN_CART_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlFile( vPreferredFunctionFile );
    	File vPrefFileDir = vPreferredFunctionFile.getParentFile();
    	String vPrefFileCompleteName = vPreferredFunctionFile.getName();
        // The backup name keeps the file name up to its first dot. For example,
        // preferred_menu_E1.xml gives preferred_menu_E1_bup.xml in the same directory. The backup
        // is read only when the main file produced no document.
        String vPrefFileName = vPrefFileCompleteName.substring(0, vPrefFileCompleteName.indexOf("."));
        File vBackupPrefFile = FileUtility.getFile(vPrefFileDir, vPrefFileName + "_bup.xml");
        if( FUN_CART_DOCUMENT == null  && FileUtility.fileExists( vBackupPrefFile ) ){
        	FUN_CART_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlFile(vBackupPrefFile);
        }
    	// With no document from the file or its backup, the cart becomes the empty skeleton and
    	// the main frame's favourites are cleaned. A loaded tree is written over the backup, so
    	// the backup mirrors the last good load. A failed backup write is only printed to stderr.
    	if( FUN_CART_DOCUMENT == null ){
    		clearFunctions();
    		MainGuiFrame.cleanPreferred();
    	} else {	        	
    		try {
    			UIXmlUtilities.buildXmlFileFromDocument(FUN_CART_DOCUMENT, vBackupPrefFile);
    		} catch( Exception e ){
        		System.err.println("Eccezione controllata! " + e.getMessage());
    		}
    	}
    	// vSwitchedMode is set only when the target is not LOCAL, so this saveCart tries the
    	// server first and migrates the local favourites there.
    	if( vSwitchedMode ){
    		saveCart(FUNCTIONS);
    	}
    }
    
    /**
     * Carica l'xml del carrello oggetti, se necessario lo crea in maniera vuota
     */
    private static void loadObjectCart(){
    	String vSavingVariable = UIVariableManager.getVarValue("*CART_DEPOT");
    	if( vSavingVariable == null ){
    		vSavingVariable = DEST_SERVER;
    	}
        if( !DEST_LOCAL.equalsIgnoreCase( vSavingVariable ) && loadObjectCartFromAs() ){
        	return;
        }
       	// Same three-step lookup as the function cart with the cart_ prefix, but there is no
       	// backup file and no first-access dialog.
       	File vCartFile = FileUtility.getFile(CART_PATH + MainGuiFrame.getUser() + SystemUtils.FILE_SEPARATOR + "cart_" + MainGuiFrame.getDescAmbiente() + ".xml", false, true);
    	if (!FileUtility.fileExists(vCartFile)) {
    		vCartFile = FileUtility.getFile(CART_PATH + MainGuiFrame.getUser() + SystemUtils.FILE_SEPARATOR +"cart_" + MainGuiFrame.getCodiceAmbienteStatic() + ".xml", false, true);
    		if( !FileUtility.fileExists( vCartFile )){
    			vCartFile = FileUtility.getFile(CART_PATH + "cart.xml");
    		} 
    	}
    	// The file is parsed only if the last candidate exists. When none exists, a tree already
    	// held from an earlier load is kept, and a skeleton is built only if nothing is held.
    	if (FileUtility.fileExists(vCartFile)) {
    		OBJ_CART_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlFile(vCartFile);
    	}	        
    	if( OBJ_CART_DOCUMENT == null ){
    		clearObjects();
    	}
    }
    
    
    public static void saveCart(String aDataType){
    	// Same destination rule as loading: a missing variable means server. A server save that
    	// returns false, because the server reported ERRORE, falls through to the local file.
    	String vSavingVariable = UIVariableManager.getVarValue("*CART_DEPOT");
    	if( vSavingVariable == null ){
    		vSavingVariable = DEST_SERVER;
    	}
        if( !DEST_LOCAL.equalsIgnoreCase( vSavingVariable ) && saveCartOnAs(aDataType) ){
        	return;
        }
    	File vCartMenu = null;
    	// Local saves always use the environment description in the file name, never the
    	// environment code or the shared file that loading may fall back to.
    	if( aDataType.equals(FUNCTIONS) ){
    		vCartMenu = FileUtility.getFile(CART_PATH + MainGuiFrame.getUser()+ File.separator + "preferred_menu_" + MainGuiFrame.getDescAmbiente() + ".xml", false, true);
    	} else {
    		vCartMenu = FileUtility.getFile(CART_PATH + MainGuiFrame.getUser()+ File.separator + "cart_" + MainGuiFrame.getDescAmbiente() + ".xml", false, true);
    	}
    	// A missing file is created together with the user directory. Any failure, or an existing
    	// file that cannot be written, is logged and the method returns without writing.
    	if( !FileUtility.fileExists(vCartMenu) ){
    		 // Se il file non esiste, lo creo
    	        try{
    	        	File vUserDir = FileUtility.getFile(CART_PATH + MainGuiFrame.getUser());
    	        	if( !FileUtility.fileExists(vUserDir) || !vUserDir.isDirectory() ){
    	        		if( !vUserDir.mkdirs() ){
    	                    LogManager.logSYSOUT("Non posso salvare il carrello: non posso creare la directory utente");
    	                    return;    	                    
    	                }
    	        	}
                	if( !FileUtility.fileExists(vCartMenu) ){
	                	if( !vCartMenu.createNewFile() ){
		                    LogManager.logSYSOUT("Non posso salvare il carrello: non posso creare il file " + vCartMenu.getAbsolutePath());
		                    return;
		                }
	                }
	                
	            } catch( IOException exc ){
	                LogManager.logSYSOUT("Non posso salvare il menu dei preferiti: errore nella creazione del file " + vCartMenu.getAbsolutePath());
	                return;
	            }
    	} else {
    		if( !vCartMenu.canWrite() ){
	            LogManager.logSYSOUT("Non posso salvare il carrello: file " +vCartMenu.getAbsolutePath() + " non accessibile in scrittura");
	            return;
    		}	            		
    	}
    	// The write happens only with a document and root present. A file just created above
    	// therefore stays empty when the tree is null.
    	if( aDataType.equals(FUNCTIONS) ){
	        if( FUN_CART_DOCUMENT != null && FUN_CART_DOCUMENT.getRootElement() != null ){
	            UIXmlUtilities.buildXmlFileFromDocument(FUN_CART_DOCUMENT, vCartMenu);
	        }
    	} else if( OBJ_CART_DOCUMENT != null && OBJ_CART_DOCUMENT.getRootElement() != null ){
            UIXmlUtilities.buildXmlFileFromDocument(OBJ_CART_DOCUMENT, vCartMenu);
    	}
    }
    
    
    
    
    /**
     * Serialises the chosen tree's root and sends it inside <Base><SecList>…</SecList></Base>, the
     * wrapper that loadSavedFromAs cuts back out. Returns false only when the reply's Esito
     * element has Stato ERRORE.
     */
    public static boolean saveCartOnAs(String aDataType){
		boolean vExitCode = true;
    	File vCartMenu = null;
		String vContentToSave = "";
    	if( aDataType.equals(FUNCTIONS) ){
    		vCartMenu = FileUtility.getFile(CART_PATH + MainGuiFrame.getUser()+ File.separator + "preferred_menu_" + MainGuiFrame.getDescAmbiente() + ".xml", false, true);
    	} else {
    		vCartMenu = FileUtility.getFile(CART_PATH + MainGuiFrame.getUser()+ File.separator + "cart_" + MainGuiFrame.getDescAmbiente() + ".xml", false, true);
    	}
    	// With no document the content stays empty and an empty SecList is still sent to the
    	// server.
    	if( aDataType.equals(FUNCTIONS) ){
	        if( FUN_CART_DOCUMENT != null && FUN_CART_DOCUMENT.getRootElement() != null ){
	        	vContentToSave = FUN_CART_DOCUMENT.getRootElement().asXML();
	        }
    	} else {
    		if( OBJ_CART_DOCUMENT != null && OBJ_CART_DOCUMENT.getRootElement() != null ){
	        	vContentToSave = OBJ_CART_DOCUMENT.getRootElement().asXML();
    		}
    	}
    	// The save key matches the ACT.GET request except for the method, so a later load for the
    	// same user and environment reads back this content.
    	String vFunToSave = "F(INT;JA_00_01;ACT.SAV)1(RE;U-;" + ( aDataType.equals(FUNCTIONS) ? "FUN" : "OBJ" ) + ")2(**;;" + MainGuiFrame.getDescAmbiente() + ")3(**;;" + MainGuiFrame.getUser() + ")4(;;**)";
		String vStringToSavePrefix = "<Base><SecList>";
		String vStringToSavePostfix = "</SecList></Base>";
    	UIFunInputStructure vStructToSave = UIFunctionDecoder.getFunInputStructure(vFunToSave);
    	vStructToSave.setInput( vStringToSavePrefix + vContentToSave + vStringToSavePostfix );
    	LogManager.logSYSOUT("Salvataggio preferiti tramite funzione " + vStructToSave.toString());
    	String vSaveResult = UIXmlProvider.readXml(vStructToSave);
    	
    	// The reply is read as Messaggi/Esito/@Stato under the root. An unparsable reply, a
    	// missing element or a missing attribute all count as "OK". For example,
    	// <Base><Messaggi><Esito Stato="ERRORE"/></Messaggi></Base> makes the method return false.
    	Document vSaveResultDoc = UIXmlUtilities.buildDocumentFromXmlString( vSaveResult );
    	String vEsitoValue = "OK";
    	if( vSaveResultDoc != null ){
    		Element vRoot = vSaveResultDoc.getRootElement();
    		if( vRoot != null ){
    			final Element vMessaggi = vRoot.element("Messaggi");
    			if( vMessaggi != null ){
    				final Element vEsito = vMessaggi.element("Esito");
    				if( vEsito != null ){
    					vEsitoValue = vEsito.attributeValue("Stato", "OK");
    				}
    			}
    		}
    	}
    	// On success the sent content is also written locally as
    	// preferred_menu_<env>_savedOnServer.xml. The plain preferred_menu_<env>.xml is marked for
    	// deletion when the JVM exits. These file names do not depend on aDataType.
    	if (!"ERRORE".equalsIgnoreCase( vEsitoValue ) ) {
    		Document vBuildDocumentFromXmlString = UIXmlUtilities.buildDocumentFromXmlString( vContentToSave );
    		if( vBuildDocumentFromXmlString != null ){
		       	File vPreferredFunctionFile = FileUtility.getFile(CART_PATH + MainGuiFrame.getUser() + SystemUtils.FILE_SEPARATOR +"preferred_menu_" + MainGuiFrame.getDescAmbiente() + "_savedOnServer.xml", false, true);
		    	File vOriginalPreferredFunctionFile = FileUtility.getFile(CART_PATH + MainGuiFrame.getUser() + SystemUtils.FILE_SEPARATOR +"preferred_menu_" + MainGuiFrame.getDescAmbiente() + ".xml", false, true);
		    	vOriginalPreferredFunctionFile.deleteOnExit();
				UIXmlUtilities.buildXmlFileFromDocument(vBuildDocumentFromXmlString, vPreferredFunctionFile);
    		}
	    	vExitCode = true;
    	} else {
        	vExitCode = false;
    	}
    	return vExitCode;
    }
    
    /**
     * Crea il menu del carrello da aggiungere al popup: aggiunta ai preferiti (se c'e' una funzione)
     * e al carrello oggetti, anche direttamente nel gruppo del tipo
     * @param aFrame
     * @param aTipo
     * @param aParametro 
     * @param aCodice
     * @param aDescrizione
     * @param aIcona
     * @param aExecString
     * @param aArrayValori
     * @return il menu, null se i preferiti sono gestiti da DSK
     */
    public static JMenu buildCartMenu(final Window aFrame, String aTipo, String aParametro, String aCodice, String aDescrizione, String aIcona, String aExecString, String[]  aArrayValori){
    	// Returns null when FAVORITES is DSK, so the popup code must check before adding the menu.
    	if( "DSK".equalsIgnoreCase(UIVariableManager.getVarValue("FAVORITES")) ){
    		return null;
    	}
    	
    	// Final copies let the anonymous listeners below capture the values, as Java requires for
    	// variables used inside inner classes.
    	final String vTipo = aTipo;
    	final String vParametro = aParametro;
    	final String vCodice = aCodice;
    	final String vDescrizione = aDescrizione;
    	final String vIcona = aIcona;
    	final String vExecString = aExecString;
    	
    	JMenu vCartMenu = new JMenu( LangManager.getMessage("VAL.0019") );
    	// The two favourite-function items are added only when there is an execution string to
    	// store. The two object-cart items are added in every case.
    	if( StringUtility.isNotEmptyString(vExecString) ){
        	JMenuItem vPrefMenuItem = new JMenuItem(LangManager.getMessage("LAB.0132"));
        	vPrefMenuItem.setIcon(UIPopupMenu.iBIcon);
        	vPrefMenuItem.setFont(vPrefMenuItem.getFont().deriveFont(Font.BOLD));
        	vPrefMenuItem.addActionListener( new ActionListener() {
        	    public void actionPerformed( ActionEvent evt ) {
        	    	UICart.addFunction(aFrame, vTipo, vParametro, vCodice, vDescrizione, vIcona, vExecString );
        	    }
        	});
        	vCartMenu.add( vPrefMenuItem );
        	// The by-type items label with tipo and parametro. Their handlers file the entry under
        	// the group key tipo + "-" + parametro.
        	JMenuItem vPrefByTypeMenuItem = new JMenuItem(LangManager.getMessage("LAB.0133", vTipo, vParametro));
        	vPrefByTypeMenuItem.setIcon(UIPopupMenu.iBIcon);
        	vPrefByTypeMenuItem.setFont(vPrefByTypeMenuItem.getFont().deriveFont(Font.BOLD));
        	vPrefByTypeMenuItem.addActionListener( new ActionListener() {
        	    public void actionPerformed( ActionEvent evt ) {
        	    	UICart.addFunctionToGroup( vTipo, vParametro, vCodice, vDescrizione, vIcona, vExecString );
        	    }
        	});
        	vCartMenu.add( vPrefByTypeMenuItem );
    	}
    	JMenuItem vObjMenuItem = new JMenuItem(LangManager.getMessage("LAB.0130"));
    	vObjMenuItem.setIcon(UIPopupMenu.iBIcon);
    	vObjMenuItem.setFont(vObjMenuItem.getFont().deriveFont(Font.BOLD));
    	vObjMenuItem.addActionListener( new ActionListener() {
    	    public void actionPerformed( ActionEvent evt ) {
    	    	UICart.addObject(aFrame, vTipo, vParametro, vCodice, vDescrizione, vIcona, vExecString );
    	    }
    	});
    	vCartMenu.add( vObjMenuItem );
    	JMenuItem vObjByTypeMenuItem = new JMenuItem(LangManager.getMessage("LAB.0131", vTipo, vParametro));
    	vObjByTypeMenuItem.setIcon(UIPopupMenu.iBIcon);
    	vObjByTypeMenuItem.setFont(vObjByTypeMenuItem.getFont().deriveFont(Font.BOLD));
    	vObjByTypeMenuItem.addActionListener( new ActionListener() {
    	    public void actionPerformed( ActionEvent evt ) {
    	    	UICart.addObjectToGroup(vTipo, vParametro, vCodice, vDescrizione, vIcona, vExecString );
    	    }
    	});
    	vCartMenu.add( vObjByTypeMenuItem );

    	return vCartMenu;
    }
    
    /**
     * Aggiunge l'oggetto direttamente al gruppo del carrello del suo tipo
     * @param vTipo
     * @param vParametro
     * @param vCodice
     * @param vDescription
     * @param vIcona
     * @param vExecString
     */
    public static void addObjectToGroup(String vTipo, String vParametro, String vCodice, String vDescription, String vIcona, String vExecString){
    	// The dialog is created in INSERT mode but never shown. addToGroup places the new node
    	// directly in the group named, for example, "T1-P1" for tipo T1 and parametro P1.
    	UICartManagerDialog vCartManager = new UICartManagerDialog(MainGuiFrame.getFramePrincipale(), MainGuiFrame.getFramePrincipale(), OBJECTS, "INSERT");
    	vCartManager.setDatiNuovoNodo(vTipo, vParametro, vCodice, vDescription, vIcona, vExecString );
    	vCartManager.addToGroup(vTipo + "-" +vParametro);
    }

    
	/**
     * Apre la finestra di inserimento dell'oggetto nel carrello
     * @param aFather
     * @param vTipo
     * @param vParametro
     * @param vCodice
     * @param vDescrizione
     * @param vIcona
     * @param vExecString
     */
    public static void addObject(Window aFather, String vTipo, String vParametro, String vCodice, String vDescrizione, String vIcona, String vExecString){
    	UICartManagerDialog vCartManager = null;
    	// The owner is chosen by window kind: a null or Frame owner uses the Frame constructor and
    	// a Dialog owner uses the Dialog constructor. The main frame is passed as the second
    	// argument in both cases.
    	if( aFather == null || aFather instanceof Frame ){
    		vCartManager = new UICartManagerDialog( (Frame)aFather, MainGuiFrame.getFramePrincipale(), OBJECTS, "INSERT");
    	} else if( aFather instanceof Dialog ){
    		vCartManager = new UICartManagerDialog( (Dialog)aFather, MainGuiFrame.getFramePrincipale(), OBJECTS, "INSERT");
    	}
    	vCartManager.setDatiNuovoNodo(vTipo, vParametro, vCodice, vDescrizione, vIcona, vExecString );
    	vCartManager.show();    	
    }    
    
    /**
     * Aggiunge la funzione direttamente al gruppo dei preferiti del suo tipo
     * @param vTipo
     * @param vParametro
     * @param vCodice
     * @param vDescription
     * @param vIcona
     * @param vExecString
     */
    public static void addFunctionToGroup(String vTipo, String vParametro, String vCodice, String vDescription, String vIcona, String vExecString){
    	// Same silent insertion as addObjectToGroup, but into the favourite-functions tree.
    	UICartManagerDialog vPrfDlg = new UICartManagerDialog(MainGuiFrame.getFramePrincipale(), MainGuiFrame.getFramePrincipale(), FUNCTIONS, "INSERT");
    	vPrfDlg.setDatiNuovoNodo(vTipo, vParametro, vCodice, vDescription, vIcona, vExecString );
    	vPrfDlg.addToGroup(vTipo + "-" +vParametro);
    }
	
    /**
     * Apre la finestra di inserimento della funzione nei preferiti
     * @param aFather
     * @param vTipo
     * @param vParametro
     * @param vCodice
     * @param vDescrizione
     * @param vIcona
     * @param vExecString
     */
    public static void addFunction(Window aFather, String vTipo, String vParametro, String vCodice, String vDescrizione, String vIcona, String vExecString){
    	 UICartManagerDialog vPrfDlg = null;
    	 // Same owner selection as addObject. Here the dialog is shown, so the user picks where
    	 // the function goes.
    	 if( aFather == null || aFather instanceof Frame ){
    		 vPrfDlg = new UICartManagerDialog( (Frame)aFather, MainGuiFrame.getFramePrincipale(), FUNCTIONS, "INSERT");
	    } else if( aFather instanceof Dialog ){
	    	vPrfDlg = new UICartManagerDialog( (Dialog)aFather, MainGuiFrame.getFramePrincipale(), FUNCTIONS, "INSERT");
	    }
	    vPrfDlg.setDatiNuovoNodo(vTipo, vParametro, vCodice, vDescrizione, vIcona, vExecString );
	    vPrfDlg.show();
    }

    /**
     * Visualizza l'albero dei preferiti
     * @param aFrame
     */
    public static void view(final MainGuiFrame aFrame){
    	// The dialog is built on the frame's active panel and set on top before it is shown.
    	UIAdvancedCartDialog2 vCartDialog = new UIAdvancedCartDialog2(aFrame, aFrame.getActivePanel());
    	FrameUtilites.onTop(vCartDialog);
    	vCartDialog.setVisible(true);
    	aFrame.requestFocus();
    	// The frame's requestFocus raises the frame later, on the event queue: the dialog is raised
    	// after it, without asking for the focus, or a window system that does not keep a dialog
    	// above its owner leaves it hidden behind the frame.
    	vCartDialog.setAutoRequestFocus(false);
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			vCartDialog.toFront();
    		}
    	});
    }
    
    public static void manageFunctions(final MainGuiFrame aFrame){
    	// MANAGE mode on the function tree, with the main frame as both owner and reference frame.
    	UICartManagerDialog vPrfDlg = new UICartManagerDialog(aFrame, aFrame, FUNCTIONS, "MANAGE");    	
    	FrameUtilites.onTop( vPrfDlg );
    	vPrfDlg.show();
    }
    
    public static void manageObjects(final MainGuiFrame aFrame){
    	// Same as manageFunctions but on the object-cart tree.
    	UICartManagerDialog vPrfDlg = new UICartManagerDialog(aFrame, aFrame, OBJECTS, "MANAGE");    	
    	FrameUtilites.onTop( vPrfDlg );
    	vPrfDlg.show();    	
    }
    
    /**
     * Ritorna true se il metodo passato è riconosciuto da questa classe 
     * @param aFunInput
     * @return true se il metodo è riconosciuto
     */
    public static boolean isValidMethod( UIFunInputStructure aFunInput ){
    	// Accepts nine method names, compared ignoring case. It only answers whether the name is
    	// known and performs no action.
    	if( aFunInput.getMetodo().equalsIgnoreCase("ADDOBJ") ||    
    		aFunInput.getMetodo().equalsIgnoreCase("ADDOBJG") ||	
    		aFunInput.getMetodo().equalsIgnoreCase("ADDFUN") ||	    	
    		aFunInput.getMetodo().equalsIgnoreCase("ADDFUNG") ||
    		aFunInput.getMetodo().equalsIgnoreCase("GESFUN") ||	    	
    		aFunInput.getMetodo().equalsIgnoreCase("GESOBJ") ||
    		aFunInput.getMetodo().equalsIgnoreCase("VIEW") ||
    		aFunInput.getMetodo().equalsIgnoreCase("LISFUN") ||
    		aFunInput.getMetodo().equalsIgnoreCase("LISOBJ")
    	 ){
    		return true;
    	} 
    	return false;    	
    }
    
    /**
     * Esegue sul carrello il metodo indicato dalla funzione (aggiunta, visualizzazione, gestione, elenco).
     * @param aFrame
     * @param aFunInput
     * @return String
     */
    public static String executeCartFunction(MainGuiFrame aFrame, final UIFunInputStructure aFunInput){
    	// Default reply, an XML acknowledgement echoing the input function. Only LISOBJ and LISFUN
    	// replace it, with the serialised tree, or with null if serialisation throws.
    	String vResult = "<?xml version=\"1.0\" encoding=\"" +MainApplication.ENCODING+ "\"?>\n<SmeUiClt Testo=\"Cart result\">\n<Service Titolo1=\"" + LangManager.getMessage("TIT.0051") + "\" Titolo2=\"\" " + LangManager.getMessage("VAL.0004") + "=\"" + aFunInput.toString()  + "\"/>\n</SmeUiClt>";
    	String vMetodo = aFunInput.getMetodo();
    	String vTipo = aFunInput.getTipoOggetto1();
    	String vParametro = aFunInput.getParametroOggetto1();
    	String vCodice = aFunInput.getCodiceOggetto1();
    	String vFunToSave = "";
    	String vFunDesc = "";
    	// A non-empty Fun parameter supplies the function to store, with Dec as its description.
    	// Otherwise the input's own parametro is used with an empty description.
    	if( StringUtility.isNotEmptyString( aFunInput.getParamValue("Fun") ) ){
    		vFunToSave = aFunInput.getParamValue("Fun");
    		vFunDesc =  aFunInput.getParamValue("Dec");
    	} else {
	    	vFunToSave = aFunInput.getParametro();
	    	vFunDesc = "";
    	}
    	if( StringUtility.isNotEmptyString(vMetodo) ){
    		// Object additions pass an empty description and null icon and execution string; only
    		// tipo, parametro and codice describe the object.
    		if( vMetodo.equalsIgnoreCase("ADDOBJ") ){
    			UICart.addObject(aFrame, vTipo, vParametro, vCodice, "", null, null);
    		} else if( vMetodo.equalsIgnoreCase("ADDOBJG") ){
    			UICart.addObjectToGroup( vTipo, vParametro, vCodice, "", null, null );
    		} else if( vMetodo.equalsIgnoreCase("ADDFUN") ){
    			UICart.addFunction(aFrame, vTipo, vParametro, vCodice, vFunDesc, null, vFunToSave);
    		} else if( vMetodo.equalsIgnoreCase("ADDFUNG") ){
				UICart.addFunctionToGroup( vTipo, vParametro, vCodice, vFunDesc, null, vFunToSave );
			} else if( vMetodo.equalsIgnoreCase("VIEW") ){
				UICart.view( aFrame );    	
			} else if( vMetodo.equalsIgnoreCase("GESFUN") ){
				UICart.manageFunctions( aFrame );
			} else if( vMetodo.equalsIgnoreCase("GESOBJ") ){
				UICart.manageObjects( aFrame );
			} else if( aFunInput.getMetodo().equalsIgnoreCase("LISOBJ") ){
		    	try {		    		
		    		vResult = UIXmlUtilities.writeToStringFromDocument( UICart.getObjectsAsXmlDoc() );
		    	} catch( java.io.IOException exc ){
		    		vResult = null;
		    	}    		    		
	    	} else if( aFunInput.getMetodo().equalsIgnoreCase("LISFUN") ){
		    	try {
		    		vResult = UIXmlUtilities.writeToStringFromDocument(  UICart.getFunctionsAsXmlDoc() );
		    	} catch( java.io.IOException  exc ){
		    		vResult = null;
		    	}
			} else if( vMetodo.toUpperCase().startsWith("SRV.") ){
				String vOper = vMetodo.substring("SRV.".length());
				if(vOper.equalsIgnoreCase("UPC")){					
					//Ricavo la griglia S01 dal file indicato o dalla funzione passata in input
					String vInput = aFunInput.getInput();
					Hashtable<String, String> vParametriInput = UIFunInputStructure.buildParamVarsList(vInput);
					String vFunFromInput = vParametriInput.get("Fun");
					String vS01FilePath = vParametriInput.get("Pth");
					String vColCod = vParametriInput.get("Cod");
					// When Fun is given, its XML result is saved to a temporary .S01 file named
					// after the current milliseconds, and that path replaces any Pth value. If the
					// write fails the error is logged and Pth is kept.
					if( vFunFromInput != null ){
						UIFunInputStructure vFun = UIFunInputStructure.getFunInputStructure(vFunFromInput);
						if( vFun != null ){
							String vXml = UIXmlProvider.readXml(vFun);
							File vFile = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(), "INT", System.currentTimeMillis() + ".S01");
							try {
								UIXmlUtilities.buildXmlFileFromDocument(UIXmlUtilities.buildDocumentFromXmlString(vXml), vFile.getCanonicalPath());
								vS01FilePath = vFile.getCanonicalPath();
							} catch (java.io.IOException ex ) {
								LogManager.error( ex );
							}
						}
					}
					UIGridXmlObject vGrid = new UIGridXmlObject(UIXmlUtilities.buildDocumentFromXmlFile(vS01FilePath));
					String[] vValues = new String[0];				
					
					// Without a Cod parameter the code of the first column is used.
					if( vColCod == null ){
						vColCod = vGrid.getColumnByIndex(0).getCod();
					}
					vGrid.getColumnByCode(vColCod);
					if( vColCod != null ){
						vValues = vGrid.getColumnValues(vColCod);
					} else {
						vValues = vGrid.getColumnValues(0);
					}
					//Costruisco la stringa di esecuzione della funzione
					String vUploadFunString = "F(FBK;LOSER_25;GET.GER) 1(OG;;"+vGrid.getColumnByCode(vColCod).getOgg()+") 2(**;CAR;) 3(;;" + vColCod + ") P(ATT())";
					UIFunInputStructure vUploadFun = UIFunInputStructure.getFunInputStructure(vUploadFunString);
					String vInputString = StringUtility.stringArrayToString( vValues, '|' );
					vUploadFun.setInput(vInputString);
					// The upload runs against the focused GUI frame, and its reply is not used;
					// the method still returns the default acknowledgement.
					UIXmlProvider.readXml(MainGuiFrame.getFocusedGuiFrame(), vUploadFun);
				}
	    	} else {
	    		// Any method name not matched above shows an error dialog and returns the default
	    		// reply.
	    		ExtendedOptionPane.showErrorDialog(aFrame, LangManager.getMessage("MSG.0002"), LangManager.getMsgDef("MSG.0567", "Funzione interna Ja_00_02 (gestione carrello): Metodo " + vMetodo + " sconosciuto"));
	    	}
    	} else {
    		// An empty method shows a separate error dialog and still returns the default reply.
    		ExtendedOptionPane.showErrorDialog(aFrame, LangManager.getMessage("MSG.0002"), LangManager.getMsgDef("MSG.0568", "Funzione interna Ja_00_02 (gestione carrello): Metodo non definito"));
    	}
    	return vResult;
    }
    
    
}
