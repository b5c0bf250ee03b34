/*
 * Edits and previews a text document that a parent module holds as XML, in one of several types:
 * RUL for rules, DOC for documents, DIN and others. The constructor builds a toolbar and a styled
 * text pane. loadDocument then takes the XML from the parent, puts the /UIDoc/Contenuto text into
 * the pane and, for RUL, creates a rule parser, builder and wizard on one shared environment. A
 * toggle button switches between editing and a read-only HTML preview. DOC text is converted
 * locally by Xml2Html; any other type is sent to a service with method TRA. edit and view set
 * iState before the toolbar is rebuilt, because ricostruisciTastieraFunzionale reads it to choose
 * the buttons it shows.
 */
package Telbetix.smeui.uidoc;

import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uidoc.docsbuild.DocWizard;
import Telbetix.smeui.uidoc.docsbuild.TagsListTree;
import Telbetix.smeui.uidoc.docsbuild.Xml2Html;
import Telbetix.smeui.uidoc.rulesbuild.RuleBuilder;
import Telbetix.smeui.uidoc.rulesbuild.RuleEnviroment;
import Telbetix.smeui.uidoc.rulesbuild.RuleParser;
import Telbetix.smeui.uidoc.rulesbuild.RuleWizard;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiparg30.UIG30Dialog;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseMotionListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledEditorKit;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Document editor panel.
 */
public class UIDocPanel extends javax.swing.JPanel implements ActionListener {
	
	private static final long	serialVersionUID = 1L;

	// Stati locali
	/** Costante di stato: modo editor.	 */
	private final int EDITOR = 0;
	
	/** Costante di stato: modo viewer. */
	private final int VIEWER = 1;
	
	/** Stato corrente del pannello: editor o viewer. **/
	private int iState		 = 0;
	
	/** Posizione del cursore al passaggio in anteprima. **/
	int iCurrentPosition	 = 0;
	
	/** Stato: numero di colonne di testo nella finestra del editor. **/
	int iNumeroColonne		 = 80;
	
	/**
	 * Type codes are compared ignoring case with iType and with the Tipo attribute of
	 * /UIDoc/Proprietà. VIEW is compared with the method of the function input in the constructor.
	 */
	private final String RUL = "RUL";
	private final String DOC = "DOC";
	private final String DIN = "DIN";
	private final String VIEW= "VIEW";
	
	/**
	 * Localized labels for the caret counter and the modified marker. They are read from
	 * LangManager once, when the class is loaded, so a later language change does not reach them.
	 */
	private static String ROW = LangManager.getMessage("LAB.0262");
	private static String COL = LangManager.getMessage("LAB.0263");
	private static String LENGTH = LangManager.getMessage("LAB.0264"); 
	private static String STR_MODIFIED = LangManager.getMessage("LAB.0265");
	
	/**
	 * Appended after the loaded text, and after a line replaced by setText(String,int), where its
	 * length also enters the caret arithmetic.
	 */
	private static final String RETURN = "\n";
	
	/** Path relativo della directory xml. */
	private static final String XML_DIR = "xml/";
	
	/**
	 * iType holds the type taken from the constructor input. extractTypeFromString gives "NUL"
	 * when the XML or its Proprietà element is missing; such a type shows only the common buttons.
	 */
	String iType			 	= DOC;
	String iTitoloPrincipale 	= "";
	/**
	 * iLastSavedText is set together with iManagedText in setManagedText. iManagedText is the
	 * working copy of the text, refreshed by both setText overloads, setLineText, compile, build
	 * and the preview switches.
	 */
	String iLastSavedText    	= "";
	String iTagProcessed	 	= "";
	/**
	 * iStartText is captured only on the first load and is the baseline for getModifiedCondition.
	 * iTagProcessed holds the last tag built by the DOC wizard, or "" after a cancel.
	 */
	String iManagedText       	= "";
	String iSottoTitolo	     	= "";
	String iStartText 	     	= "";
	/**
	 * Set only through setModified or directly, since it is public. getModifiedCondition also
	 * needs the text to differ before it reports a change.
	 */
	public boolean MODIFIED		= false;	
	
	/**
	 * iMainPanel holds the toolbar (north), the editor panel (center) and, for RUL, the message
	 * panel (south). The editor panel hosts iScrollPane, whose viewport shows either the editable
	 * text pane or the read-only HTML pane.
	 */
	JPanel  		 		iMainPanel		   = new JPanel(new BorderLayout());
	JPanel 	 		 		iEditorPanel       = new JPanel(new BorderLayout());
	JPanel 			 		iMessagePanel      = new JPanel(new BorderLayout());
	JPanel 		 			iTastieraPanel     = new JPanel();
	JScrollPane 			iScrollMessageArea =  new JScrollPane();
	/**
	 * Stays null until costruisciGui creates it around iTextPanel. Edit and preview then swap the
	 * view inside its viewport.
	 */
	JScrollPane 			iScrollPane 	   = null;
	JTextPane 				iTextPanel   	   = new JTextPane();
	JTextArea 				iMessageArea       = new JTextArea();
	/**
	 * HTML pane used only for the preview. It is filled by viewDoc or viewRul and set non-editable
	 * there.
	 */
	JEditorPane				iEditorPane        = new JEditorPane("text/html","");
				
	JButton 		 		iButtonSave        = new JButton();
	JButton 		 		iButtonPrint       = new JButton();
	JButton 		 		iButtonCopy        = new JButton();
	JButton 		 		iButtonPaste       = new JButton();
	JButton 		 		iButtonCut         = new JButton();
	JButton 		 		iButtonReplaceAll  = new JButton();
	JButton 		 		iButtonBuild       = new JButton();
	JButton 		 		iButtonWizard      = new JButton();
	JButton 		 		iButtonTit1        = new JButton();
	JButton 		 		iButtonTit2        = new JButton();
	JButton 		 		iButtonTit3        = new JButton();
	JButton 		 		iButtonPar1        = new JButton();
	JButton 		 		iButtonPar2        = new JButton();
	JButton 		 		iButtonPar3        = new JButton();
	JButton 		 		iButtonPar4        = new JButton();
	JButton 		 		iButtonTranslate   = new JButton();
	JToggleButton	 		iButtonPreview     = new JToggleButton();
	/**
	 * Each label starts as a single space sized by StringUtility.toSizedString. The counter and
	 * modifier labels get their real text from the caret listener in costruisciGui.
	 */
	JLabel 			 		iLabelNullSx       = new JLabel(StringUtility.toSizedString(" ",20,true));
	JLabel			 		iLabelCounter	   = new JLabel(StringUtility.toSizedString(" ",45,true));
	JLabel			 		iLabelNullDx       = new JLabel(StringUtility.toSizedString(" ",20,true));
	JLabel			 		iLabelModifier	   = new JLabel(StringUtility.toSizedString(" ",55,true));	
	FlowLayout 		 		iFlowLayout		   = new FlowLayout();
		
	/**
	 * Created only when loadDocument sees type RUL. All four share one RuleEnviroment built from
	 * the parent's XML, so compile, build and the RUL wizard depend on that load.
	 */
	RuleEnviroment	  		iRuleEnviroment = null;
	RuleBuilder 		 	iRuleBuilder    = null;
	RuleParser 		 		iRuleParser     = null;
	RuleWizard 		 		iRuleWizard     = null;
	DocWizard 		 		iDocWizard      = null;
		
	/**
	 * The parent module supplies the XML, the main frame and the function input, and receives the
	 * text in write.
	 */
	UIDocAbstract    		iFatherModule   = null;
	/**
	 * XML reader used by loadDocument for its second parse of the parent's XML.
	 */
	SAXReader				iReader         = UIXmlUtilities.getXmlReader();
	
	/**  Bordo del pannello editor. */
	Border					iBorder;

	public UIDocPanel(UIDocAbstract aFatherModule, String aTypeDoc, UIFunInputStructure aFunInput) {
		super();
		// Order matters here: the editor kit is set before loadDocument installs the syntax
		// document. setEditorKit replaces the pane's document, so running it afterwards would
		// discard the UIDocSyntaxDocument and its listener.
		iTextPanel.addMouseListener(new UIDocEditMouseListener(this));
		iFatherModule = aFatherModule;
		iTextPanel.setEditorKit(new StyledEditorKit());
		iFatherModule.enableAsInnerPanel(this);
		// aTypeDoc is an XML string, not a bare code. For example <UIDoc><Proprietà
		// Tipo="RUL"/></UIDoc> yields "RUL".
		iType = extractTypeFromString(aTypeDoc);		
		try {
			// A failure while building the GUI is only logged, so construction goes on with a
			// partly built panel.
			costruisciGui(iType);
		} catch (Exception e) {
			LogManager.error(e);			
		}
		loadDocument(true);
		
		// The method is trimmed and compared ignoring case. Only VIEW opens the preview; any other
		// value, including an empty one, opens the editor. The toggle button's selection is set to
		// match the mode.
		if (VIEW.equalsIgnoreCase(aFunInput.getMetodo().trim())){
			this.view();
			iButtonPreview.setSelected(true);	
		} else {
			this.edit();
			iButtonPreview.setSelected(false);
		}
		
	}
	
	public String getManagedText() {
		return iManagedText;
	}

	public void setManagedText(String aText) {
		// L'input è sempre un documento XML. Ci devo estrarre il testo...
		Document vDocXML = UIXmlUtilities.buildDocumentFromXmlString(aText);
		Element vContentElement = vDocXML == null ? null : (Element)vDocXML.selectSingleNode("/UIDoc/Contenuto");
		iManagedText = vContentElement == null ? "" : vContentElement.getData().toString();
		// Drops the first character of the content, so a five-character content keeps its last
		// four. An empty content stays empty.
		if (iManagedText.length() > 0) {
			iManagedText = iManagedText.substring(1 , iManagedText.length()); // Scarta il primo carattere del contenuto.
		}
		iLastSavedText = iManagedText;	
	}
	
	/**
	 * Inserisce il testo indicato alla posizione del cursore.
	 *  
	 * @param aNewValue testo da inserire
	 */
	public void setRuleBuild(String aNewValue){
		// Text is inserted at the caret with the attributes of the character element there, so it
		// takes on the style of its neighbours. The cast needs the UIDocSyntaxDocument installed
		// by loadDocument. A BadLocationException is logged and nothing is inserted.
		int vPos = iTextPanel.getCaretPosition();
		UIDocSyntaxDocument vDoc = (UIDocSyntaxDocument) iTextPanel.getDocument();
        SimpleAttributeSet vSet = new SimpleAttributeSet(vDoc.getCharacterElement(vPos).getAttributes());
        try
        {
            vDoc.insertString(vPos, aNewValue, vSet);
        }
        catch(BadLocationException ex)
        {
        	LogManager.error(ex);   
        }
	}
	
	/**
	 * Restituisce il numero di colonne gestite.
	 */
	public int getNumeroColonne() {
		return iNumeroColonne;
	}

	/**
	 * Metodo chiamato dal sistema per settare il numero di colonne da gestire.
	 * @param aNumeroColonne
	 */
	public void setNumeroColonne(int aNumeroColonne) {
		iNumeroColonne = aNumeroColonne;
	}

	public JTextPane getDocPanel() {
		return iTextPanel;
	}

	public String extractTypeFromString(String aString) {
		// Returns the Tipo attribute of /UIDoc/Proprietà, or "NUL" when the XML or the element is
		// missing. With dom4j, an element without a Tipo attribute yields null.
		Document vDocXML = UIXmlUtilities.buildDocumentFromXmlString(aString);
		Element vPropertyElement = vDocXML == null ? null : (Element)vDocXML.selectSingleNode("/UIDoc/Proprietà");
		return vPropertyElement == null ? "NUL" : vPropertyElement.attributeValue("Tipo");
	}
	
	/**	@return iType */
	public String getType() {
		return iType;
	}
	
	/**
	 * Load the UIDocDocument in the textpane.
	 */
	public void loadDocument(boolean aIsInit) {
		// Nothing is loaded unless the parent's XML parses. Otherwise only a log line is written.
		String vXml = iFatherModule.getDocXML();
		Document vDocXML = null;
		vDocXML = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		if (vDocXML != null) {
 
			try {
				// The XML is parsed again with iReader. On a DocumentException the error is logged
				// and the document from the first parse is kept, because the assignment never
				// happens.
				vDocXML = iReader.read(new StringReader(vXml));
			} catch (DocumentException exc) {			LogManager.error(exc);
			}

			// Tipo decides the syntax document and the type-specific setup below.
			String vTipoAttribute = ((Element)vDocXML.selectSingleNode("/UIDoc/Proprietà")).attributeValue("Tipo");		
			// Only the first load installs a fresh syntax document and its listener. A reload
			// reuses the current document, so the listener is not added twice.
			if(aIsInit){
				iTextPanel.setDocument(new UIDocSyntaxDocument(iTextPanel, vTipoAttribute));
				((UIDocSyntaxDocument) iTextPanel.getDocument()).addDocumentListener(new UIDocDocumentListener(this));
			}
			// The whole re-serialized XML is passed on, and setManagedText extracts the content
			// from it.
			setManagedText(vDocXML.asXML());
			// Type XML gets no extra setup. RUL installs a second syntax document built with
			// iType, adds its listener, and creates the rule objects on one environment from the
			// raw XML. DOC and DIN only rebuild the toolbar.
			if(!("XML".equalsIgnoreCase(vTipoAttribute))){
				if(RUL.equalsIgnoreCase(vTipoAttribute)){
					ricostruisciTastieraFunzionale(iType);
					iTextPanel.setDocument(new UIDocSyntaxDocument(iTextPanel, iType));
					((UIDocSyntaxDocument) iTextPanel.getDocument()).addDocumentListener(new UIDocDocumentListener(this));
					iRuleEnviroment = new RuleEnviroment(vXml);
					iRuleParser     = new RuleParser(getFatherModule().getFather(),iRuleEnviroment);
					iRuleBuilder    = new RuleBuilder(getFatherModule().getFather(),iRuleEnviroment);
					iRuleWizard     = new RuleWizard(getFatherModule().getFather(),iRuleEnviroment,iFatherModule);
				} else if(DOC.equalsIgnoreCase(vTipoAttribute) || DIN.equalsIgnoreCase(vTipoAttribute)){
					ricostruisciTastieraFunzionale(iType);
				}
			}
			// A content containing the marker text "Nessun testo presente" leaves the pane empty.
			// Otherwise the content goes through StringUtility.rightTrim and gets one RETURN
			// appended.
			if (iManagedText.indexOf("Nessun testo presente") != -1) {
				setText("");
			}
			else {
				String vContent = StringUtility.rightTrim(iManagedText) + RETURN;
				// Only the first load fixes iStartText, so later reloads do not move the baseline
				// that getModifiedCondition compares against.
				if(aIsInit){
					iStartText = vContent;
				}
				setText(vContent);
			}
			// The caret goes back to the start. The two titles come from /UIDoc/Service and are
			// pushed to the header only by setTitles.
			iTextPanel.setCaretPosition(0);
			Element vServiceElement = (Element)vDocXML.selectSingleNode("/UIDoc/Service");
            iTitoloPrincipale   = vServiceElement.attributeValue("Titolo1");
            iSottoTitolo   		= vServiceElement.attributeValue("Titolo2");
	    }
		else{
			LogManager.logSYSOUT("Documento XML nullo");
		}
	}
	
	public void setTitles(){
		// Shows the titles read by the last loadDocument in the main frame header. requestFocus
		// calls this method.
		iFatherModule.getMainFrame().getHeaderPanel().setTitle1(iTitoloPrincipale);
        iFatherModule.getMainFrame().getHeaderPanel().setTitle2(iSottoTitolo);
	}
    /**
     * Metodo per la riceostruzione della tastiera funzionale
     * in base al viewer/editor corrente
     * e al tipo di regola.
     */
    public void ricostruisciTastieraFunzionale(String aState){
    	// Every button and label is hidden first, then shown again by iState and iType. In editor
    	// mode, save, print, copy, paste, cut, preview and all four labels always show; RUL adds
    	// the compile and build buttons; DOC adds the title, paragraph and translate buttons; both
    	// add the wizard. A DIN document in editor mode therefore shows only the common set.
    	iButtonSave. 				setVisible(false);
		iButtonPrint.				setVisible(false);
		iButtonCopy.				setVisible(false);			
		iButtonPaste.				setVisible(false);
		iButtonCut.					setVisible(false);				
		iButtonReplaceAll.  		setVisible(false);
		iButtonBuild.       		setVisible(false);
		iButtonWizard.      		setVisible(false);	
		iButtonTit1.        		setVisible(false);
		iButtonTit2.        		setVisible(false);
		iButtonTit3.        		setVisible(false);
		iButtonPar1.        		setVisible(false);
		iButtonPar2.        		setVisible(false);
		iButtonPar3.        		setVisible(false);
		iButtonPar4.        		setVisible(false);
		iButtonTranslate.   		setVisible(false);
		iButtonPreview.      		setVisible(false);			
		iLabelNullSx.       		setVisible(false);
		iLabelCounter.       		setVisible(false);
		iLabelNullDx.      			setVisible(false);
		iLabelModifier.       		setVisible(false);
	    if(iState == EDITOR){
	    	iButtonSave. 				setVisible(true);
			iButtonPrint.				setVisible(true);
			iButtonCopy.				setVisible(true);			
			iButtonPaste.				setVisible(true);
			iButtonCut.					setVisible(true);				
			if(RUL.equalsIgnoreCase(iType)){ // Bottoni riservati al tipo regole..	
				iButtonReplaceAll.  		setVisible(true);
				iButtonBuild.       		setVisible(true);
			}	
			if(DOC.equalsIgnoreCase(iType)){ // Bottoni riservati al tipo documenti..
				iButtonTit1.        		setVisible(true);
				iButtonTit2.        		setVisible(true);
				iButtonTit3.        		setVisible(true);
				iButtonPar1.        		setVisible(true);
				iButtonPar2.        		setVisible(true);
				iButtonPar3.        		setVisible(true);
				iButtonPar4.        		setVisible(true);
				iButtonTranslate.   		setVisible(true);
			}		
			if(RUL.equalsIgnoreCase(iType) || DOC.equalsIgnoreCase(iType)){
				iButtonWizard.      		setVisible(true);	
			}	
			iButtonPreview.      		setVisible(true);		
			iLabelNullSx.       		setVisible(true);
			iLabelCounter.       		setVisible(true);
			iLabelNullDx.      			setVisible(true);
			iLabelModifier.       		setVisible(true);
	    } else {
	    	iButtonPreview.      		setVisible(true);
	    	if(!RUL.equalsIgnoreCase(iType)){
	    		iLabelNullSx.       		setVisible(true);
	    		iLabelNullDx.      			setVisible(true);
	    	}
	    }	    
    }

    
    /**
     * Costruisce la GUI del pannello.
     * @param aType
     * @throws Exception
     */
    private void costruisciGui(String aType) throws Exception{
    	
  		setLayout(new BorderLayout());
       	     
        iMessagePanel.setLayout(new BorderLayout());
        // The message area starts with a localized text sized to 5000 characters and shows five
        // rows. compile and build overwrite it.
        iMessageArea.setText(StringUtility.toSizedString(LangManager.getMessage("LAB.0295"),5000,true));
        iMessageArea.setRows(5);
        iScrollMessageArea.getViewport().add(iMessageArea);
        iScrollMessageArea.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        iScrollMessageArea.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        iMessagePanel.add(iScrollMessageArea,BorderLayout.CENTER);
        
        iBorder = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(134, 134, 134));
        
        // All toolbar buttons are 25x25 icon buttons, laid out left-aligned with 2-pixel gaps.
        iButtonSave.        setPreferredSize(new Dimension(25,25)); 
        iButtonPrint.       setPreferredSize(new Dimension(25,25)); 
        iButtonCopy.		setPreferredSize(new Dimension(25,25)); 
    	iButtonPaste.		setPreferredSize(new Dimension(25,25)); 
        iButtonCut.			setPreferredSize(new Dimension(25,25));
        iButtonReplaceAll.  setPreferredSize(new Dimension(25,25));
        iButtonBuild.   	setPreferredSize(new Dimension(25,25)); 
        iButtonWizard.   	setPreferredSize(new Dimension(25,25)); 
		iButtonTit1.		setPreferredSize(new Dimension(25,25)); 
		iButtonTit2.		setPreferredSize(new Dimension(25,25)); 
		iButtonTit3.		setPreferredSize(new Dimension(25,25)); 
		iButtonPar1.		setPreferredSize(new Dimension(25,25)); 
		iButtonPar2.		setPreferredSize(new Dimension(25,25)); 
		iButtonPar3.		setPreferredSize(new Dimension(25,25)); 
		iButtonPar4.		setPreferredSize(new Dimension(25,25)); 
		iButtonTranslate.	setPreferredSize(new Dimension(25,25)); 
        iButtonPreview.     setPreferredSize(new Dimension(25,25)); 
        
        iTastieraPanel.setLayout(iFlowLayout);
        iFlowLayout.setAlignment(FlowLayout.LEFT);
        iFlowLayout.setHgap(2);
        iFlowLayout.setVgap(2);  
        
        iLabelCounter.setForeground(Color.blue);
        iLabelModifier.setForeground(Color.red);
        iLabelCounter.setFont(new Font("Arial",Font.BOLD,14));
        iLabelModifier.setFont(new Font("Arial",Font.BOLD,14));
        
        // Each button registers this panel as its listener, and actionPerformed dispatches on the
        // event source.
        this.iButtonSave.setIcon(new ImageIcon(IconUtility.getIcon("MNUCLOSEFILE")));
        this.iButtonSave.setToolTipText(LangManager.getMessage("LAB.0012"));
        this.iButtonSave.addActionListener(this);
        // Save starts disabled together with the modified label. It is enabled through
        // setStateButtonSave.
        setStateButtonSave(false);
        
        this.iButtonPrint.setIcon(new ImageIcon(IconUtility.getIcon("MNUPRI")));
        this.iButtonPrint.setToolTipText(LangManager.getMessage("LAB.0009"));
        this.iButtonPrint.addActionListener(this);
        
        this.iButtonCopy.setIcon(new ImageIcon(IconUtility.getIcon("MNUCOPY")));
        this.iButtonCopy.setToolTipText(LangManager.getMessage("LAB.0002"));
        this.iButtonCopy.addActionListener(this);
        
        this.iButtonPaste.setIcon(new ImageIcon(IconUtility.getIcon("MNUPASTE")));
        this.iButtonPaste.setToolTipText(LangManager.getMessage("LAB.0003"));
        this.iButtonPaste.addActionListener(this);
                
        this.iButtonCut.setIcon(new ImageIcon(IconUtility.getIcon("MNUCUT")));
        this.iButtonCut.setToolTipText(LangManager.getMessage("LAB.0004"));
        this.iButtonCut.addActionListener(this);
        
        this.iButtonReplaceAll.setIcon(new ImageIcon(IconUtility.getIcon("BUSYNTAXCHECK")));
        this.iButtonReplaceAll.setToolTipText(LangManager.getMessage("LAB.0250"));
        this.iButtonReplaceAll.addActionListener(this);
        
        this.iButtonBuild.setIcon(new ImageIcon(IconUtility.getIcon("COMPLETE")));
        this.iButtonBuild.setToolTipText(LangManager.getMessage("LAB.0251"));
        this.iButtonBuild.addActionListener(this);
        
        this.iButtonWizard.setIcon(new ImageIcon(IconUtility.getIcon("WIZARD")));
        this.iButtonWizard.setToolTipText(LangManager.getMessage("LAB.0252"));
        this.iButtonWizard.addActionListener(this);
        
        this.iButtonTit1.setIcon(new ImageIcon(IconUtility.getIcon("DOCTIT1")));
        this.iButtonTit1.setToolTipText(LangManager.getMessage("LAB.0253"));
        this.iButtonTit1.addActionListener(this);
        
        this.iButtonTit2.setIcon(new ImageIcon(IconUtility.getIcon("DOCTIT2")));
        this.iButtonTit2.setToolTipText(LangManager.getMessage("LAB.0254"));
        this.iButtonTit2.addActionListener(this);
        
        this.iButtonTit3.setIcon(new ImageIcon(IconUtility.getIcon("DOCTIT3")));
        this.iButtonTit3.setToolTipText(LangManager.getMessage("LAB.0255"));
        this.iButtonTit3.addActionListener(this);
        
        this.iButtonPar1.setIcon(new ImageIcon(IconUtility.getIcon("DOCPAR1")));
        this.iButtonPar1.setToolTipText(LangManager.getMessage("LAB.0256"));
        this.iButtonPar1.addActionListener(this);
        
        this.iButtonPar2.setIcon(new ImageIcon(IconUtility.getIcon("DOCPAR2")));
        this.iButtonPar2.setToolTipText(LangManager.getMessage("LAB.0257"));
        this.iButtonPar2.addActionListener(this);
        
        this.iButtonPar3.setIcon(new ImageIcon(IconUtility.getIcon("DOCPAR3")));
        this.iButtonPar3.setToolTipText(LangManager.getMessage("LAB.0258"));
        this.iButtonPar3.addActionListener(this);
        
        this.iButtonPar4.setIcon(new ImageIcon(IconUtility.getIcon("DOCPAR4")));
        this.iButtonPar4.setToolTipText(LangManager.getMessage("LAB.0259"));
        this.iButtonPar4.addActionListener(this);
        
        this.iButtonTranslate.setIcon(new ImageIcon(IconUtility.getIcon("DOCTRAN")));
        this.iButtonTranslate.setToolTipText(LangManager.getMessage("LAB.0260"));
        this.iButtonTranslate.addActionListener(this);
        
        this.iButtonPreview.setIcon(new ImageIcon(IconUtility.getIcon("MNUVIS")));
        this.iButtonPreview.setToolTipText(LangManager.getMessage("LAB.0261"));
        this.iButtonPreview.addActionListener(this);
		
        // The order of these adds is the left-to-right order in the toolbar. FlowLayout skips
        // invisible components, so hidden buttons leave no gap.
        iTastieraPanel.add(iButtonSave);
        iTastieraPanel.add(iButtonPrint);
        iTastieraPanel.add(iButtonCopy);				
        iTastieraPanel.add(iButtonPaste);
        iTastieraPanel.add(iButtonCut);						
        iTastieraPanel.add(iButtonReplaceAll);
        iTastieraPanel.add(iButtonBuild);
        iTastieraPanel.add(iButtonWizard);
        iTastieraPanel.add(iButtonTit1);
        iTastieraPanel.add(iButtonTit2);
        iTastieraPanel.add(iButtonTit3);
        iTastieraPanel.add(iButtonPar1);
        iTastieraPanel.add(iButtonPar2);
        iTastieraPanel.add(iButtonPar3);
        iTastieraPanel.add(iButtonPar4);
        iTastieraPanel.add(iButtonTranslate);
        iTastieraPanel.add(iButtonPreview);
        iTastieraPanel.add(iLabelNullSx);
        iTastieraPanel.add(iLabelCounter);
        iTastieraPanel.add(iLabelNullDx);
        iTastieraPanel.add(iLabelModifier);
                
        // Visibility is set after all components are added. At this point iState is still EDITOR.
        ricostruisciTastieraFunzionale(aType);
        
    	// The scroll pane is created around the text pane. Later mode switches only swap the view
    	// in its viewport.
    	iScrollPane	= new JScrollPane(iTextPanel);
        iEditorPanel.setBorder(iBorder);
        iEditorPanel.setLayout(new BorderLayout());
        iEditorPanel.add(iScrollPane, BorderLayout.CENTER); 
                
		iMainPanel.setLayout(new BorderLayout());
		iMainPanel.add(iTastieraPanel,BorderLayout.NORTH);
		iMainPanel.add(iEditorPanel,BorderLayout.CENTER);
		
		// The message panel is attached at build time only for RUL. editRul adds it again on each
		// return to editing.
		if(RUL.equalsIgnoreCase(aType)){
			iMainPanel.add(iMessagePanel,BorderLayout.SOUTH);
		}
		
	    iTextPanel.addCaretListener(new CaretListener() {	       
	        public void caretUpdate(CaretEvent e)  {
	        	javax.swing.text.Element root = iTextPanel.getDocument().getDefaultRootElement();
	            int dot = e.getDot();
	            int line = root.getElementIndex(dot);
	            int col  = dot - root.getElement(line).getStartOffset();
	            iLabelCounter.setText(ROW+" " + (line+1)+  " - " + COL+" " + (col+1) + " - " + LENGTH+ " " + iTextPanel.getText().length());
	            iLabelModifier.setText(STR_MODIFIED);
	        }
	    });	    
	     
        add(iMainPanel);
     }
    
    /**
     * Set the text into the document area.
     * 
     * @param aText
     */
    public void setText(String aText){
    	// iManagedText is kept equal to what the pane now shows.
    	iTextPanel.setText(aText);
    	iManagedText = aText; // aggiorno anche la stringa del testo gestiti!
    }
    
    /**
     * Set the text into the document area in a specific location.
     *
     * @param aText
     * @param aLine
     */
    public void setText(String aText, int aLine){
    	javax.swing.text.Document vDoc = iTextPanel.getStyledDocument();
        javax.swing.text.Element vRootElement = vDoc.getDefaultRootElement();
        javax.swing.text.Element vTextElement = vRootElement.getElement(aLine);
       
        int vStart  = vTextElement.getStartOffset();
        int vEnd    = vTextElement.getEndOffset();
       
    	String vTot    = iTextPanel.getText();
    	int vLength    = vTot.length();
    	String vPre    = vTot.substring(0,vStart);
    	String vPost   = "";
    	if(vLength != 0 && vEnd <= vLength){
    		vPost = vTot.substring(vEnd,vLength);
    	} else{
    		vPost = "";
    	}
    	iTextPanel.setText(vPre + aText + RETURN + vPost);
    	// The caret goes to the end of the new line, after its RETURN.
    	iTextPanel.setCaretPosition(vStart + aText.length() + RETURN.length());
    	iManagedText = iTextPanel.getText();
    }
    
    /**
     * set the text of the number line
     *
     * @param aLineText String
     * @param aNumberLine int
     */
    public void setLineText(String aLineText, int aNumberLine){
    	Vector vOldContent = new Vector();
    	String vNewContent = "";
    	// Blank lines are kept, so the index counts every line; the empty piece after the last
    	// newline is no line. An index past the last line changes nothing.
    	vOldContent.addAll(Arrays.asList(iTextPanel.getText().split("\n", -1)));
    	if("".equals(vOldContent.lastElement())){
    		vOldContent.remove(vOldContent.size() - 1);
    	}
    	for(int i = 0; i < vOldContent.size(); i++){
    		if(i == aNumberLine){
    			vNewContent = vNewContent + aLineText + "\n";
    		} else {
    			vNewContent = vNewContent + vOldContent.get(i) + "\n";
    		}
    	}
    	iTextPanel.setText(vNewContent);    	
    	iManagedText = iTextPanel.getText();
    }
    
	/**
	 * Metodo per settare lo stato di attivazione del bottone Save
	 * e della label di modifica.
	 * @param aFlag <boolean>
	 */
	protected void setStateButtonSave(boolean aFlag){
		// The modified label is greyed out together with the save button.
		iButtonSave.setEnabled(aFlag);
		iLabelModifier.setEnabled(aFlag);
	}
	
	/**
	 * Metodo per forzare lo stato di modified al componente.
	 * @param aFlag
	 */
	public void setModified(boolean aFlag){
		MODIFIED = aFlag;
	}
	
	/**
	 * True if the modified flag is set and the text differs from the initially loaded one.
	 */
	public boolean getModifiedCondition(){
		// The text comparison ignores case, so an edit that only changes letter case counts as
		// unmodified.
		return MODIFIED && !iStartText.equalsIgnoreCase(iTextPanel.getText());
	}
	
    public void save(){
    	// Saving only forwards the pane's current text through write.
    	write();
    }   
    
    /**
     * Metodo per la compilazione della regola.
     * @return boolean con l'andamento del parse.
     */
	public boolean compile(){
		// Needs iRuleParser, which exists only after a RUL load. On error the message is shown in
		// red, the text is left as it is, and false is returned. On success the parser's processed
		// rule replaces the text, right-trimmed, under a green heading. The button that triggers
		// this is iButtonReplaceAll.
		iMessageArea.setText("");
		iRuleParser.doParse(iTextPanel.getText());
		if(iRuleParser.hasError()){
			iMessageArea.setForeground(Color.red);
			iMessageArea.setText(iRuleParser.getErrorMessage());
			return false;
		}
		else{
			iMessageArea.setForeground(new Color(0,184,0));
			iMessageArea.setText(LangManager.getMessage("TIT.0057") + ":\n");
			iManagedText = iRuleParser.getRegolaElaborata();
			setText(StringUtility.rightTrim(iManagedText));
			return true;
		}
	}
	
	/**
	 * Metodo per la costruzione della regola.
	 */
	public void build(){
		iMessageArea.setText("");
		// extract splits the text at the caret. The builder receives only the caret line up to the
		// caret, and its result replaces that piece even when it reports an error. For "A\nfoo
		// bar" with the caret at 5, the pieces are "A\n", "foo" and " bar"; a result "FOO()" gives
		// "A\nFOO() bar".
		String[] vRisultato = extract();
		iRuleBuilder.buildRuleString(vRisultato[1]);
		String vSalvaDopo = vRisultato[2];
		String vResult = "";
		if (iRuleBuilder.hasError()){
			iMessageArea.setForeground(Color.red);
			iMessageArea.setText(iRuleBuilder.getErrorMessage());
			vResult =  iRuleBuilder.getResult();
		}
		else{
			vResult =  iRuleBuilder.getResult();
		}
		iManagedText = vRisultato[0] + vResult + vSalvaDopo;
		setText(StringUtility.rightTrim(iManagedText));
		try {
			// The caret goes right after the built piece, at 7 in the example. Because setText
			// right-trims, this offset can pass the end, and the error is then logged.
			iTextPanel.setCaretPosition((vRisultato[0] + vResult).length());
		} catch (Exception ex) {
			LogManager.error("Errore nell'impostare la posizione del cursore!");
		}
	}
	
	/**
	 * Metodo di costruzione del tag speciale.
	 */
	public void wizard(){
		if(DOC.equalsIgnoreCase(iType)){
			// DOC path: DocWizard picks a tag, and its definition is read from
			// TagsListTree.PATH_G30_XML plus the tag name plus ".xml". An empty response with one
			// answer per code feeds a modal UIG30Dialog, whose result becomes a tag through
			// buildTagFromDoc.
			iDocWizard = new DocWizard();
			iDocWizard.buildDoc();
			String vTagSelected = iDocWizard.returnValueComposed();
			// A cancelled tag choice leaves the text as it is.
			if(vTagSelected == null){
				return;
			}
			File vTagFile = FileUtility.getFile(TagsListTree.PATH_G30_XML + vTagSelected + ".xml");
			// Forward slashes in the path are turned into the system's separator before the file is loaded.
			Document vDocXmlTag = UIXmlUtilities.buildDocumentFromXmlFile(vTagFile.getAbsolutePath().replace('/', File.separatorChar));			
			Document vDocXmlResponse = buildDocXmlResponseNull(vDocXmlTag);			
			final UIG30Dialog vG30Dialog = new UIG30Dialog(iFatherModule.getMainFrame(), vDocXmlTag, vDocXmlResponse, 0, 1, null );		
			vG30Dialog.setModal(true);
			iTagProcessed = vG30Dialog.getResult();
			// If the dialog is cancelled (null result), the text is left as it is.
			if(iTagProcessed == null){
				iTagProcessed = "";
				return;
			} else{
				vDocXmlResponse = UIXmlUtilities.buildDocumentFromXmlString(iTagProcessed);	
				iTagProcessed = buildTagFromDoc(vTagSelected,vDocXmlResponse);				
			}	
			// The trimmed tag replaces the whole caret line rather than being inserted at the
			// caret.
			setText(iTagProcessed.trim(),getCaretLine());
		} else if(RUL.equalsIgnoreCase(iType)){
			// RUL hands the shared environment to the rule wizard. Any other type is only logged.
			iRuleWizard.buildRule(iRuleEnviroment);
		} else{
			LogManager.logSYSOUT("Questo documento non è nè di tipo DOC nè di tipo RUL. E' di tipo " + iType + ".");
		}
	}
	
	/**
	 * Costruisce il tag a partire dalle risposte del documento.
	 * 
	 * @param aTagSelected
	 * @param aDocXmlResponse
	 */
	static String buildTagFromDoc(String aTagSelected, Document aDocXmlResponse){
		// Each Risposta whose Dom is not T (ignoring case) becomes a trimmed attribute Dom="Ris".
		// A Dom of T gives the body, and the last such answer wins. For tag TIT with answers (L,
		// "2") and (T, " Hi "), the result is <TIT L="2" >Hi</TIT>.
		String vTag = "<" + aTagSelected + " ";
		
		List vAnswerElements = aDocXmlResponse.selectNodes("Base/Risposte/Risposta");
		String vTagTesto = "";
		for(int i = 0; i < vAnswerElements.size(); i++){
			if(((Element)vAnswerElements.get(i)).attributeValue("Dom").equalsIgnoreCase("T")){	
				vTagTesto = ((Element)vAnswerElements.get(i)).attributeValue("Ris").trim();		
			} else {
				vTag = vTag + ((Element)vAnswerElements.get(i)).attributeValue("Dom").trim() + "=\"" + ((Element)vAnswerElements.get(i)).attributeValue("Ris").trim() + "\" ";
			}
		}
		
		return vTag + ">" + vTagTesto + "</" + aTagSelected + ">";
	}	
	
	/**
	 * Metodo per costruire un documento di risposta costruito sulla struttura del documento
	 * da cui costruire l'interfaccia grafica, con valori di risposta nulli.
	 * 
	 * @param aDocXmlTag
	 */
	Document buildDocXmlResponseNull(Document aDocXmlTag){
		// Collects the Codice attribute of each third-level Oggetto under Base, in document order.
		List vListCodeAttributes = aDocXmlTag.selectNodes("Base/Oggetto/Oggetto/Oggetto");		
		Vector vCodeAttributes = new Vector();
		for(int i = 0; i < vListCodeAttributes.size(); i++){
			Element vElement = (Element)vListCodeAttributes.get(i);
			vCodeAttributes.addElement(vElement.attributeValue("Codice"));
		}		
		// Everything up to Risposte is fixed text; only the encoding comes from
		// MainApplication.ENCODING. Each code then adds an empty answer, so codes L and T give
		// <Risposta Dom="L" Ris=""/><Risposta Dom="T" Ris=""/>.
		String vDocXmlString = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>" +
 				  "<Base Testo=\"Risposte / Lettura - DOMANDE DI QUESTIONARIO\">" +
 				  "<Service Titolo1=\"Risposte / Lettura\" Titolo2=\"DOMANDE DI QUESTIONARIO\" Funzione=\"F(TRE;*CFQRISR;) 1(RE;T-;CFDG3) 2(TA;CFDG3;*NEW) 3(;;) " +
								 "P()\"/>" +
		 		  "<Header>" +
		 		  "<Livello Caratteristiche=\"A01\"/>" +
		 		  "</Header>" +
		 		  "<OpzioneOggetti FU=\"02\" T1=\"RE\" P1=\"T-\" K1=\"CFDG3\" S1=\"DOMANDE DI QUESTIONARIO\" T2=\"TA\" P2=\"CFDG3\" K2=\"\" S2=\"CNCLI Multi,Obb,Altro\" " +
		 					"T3=\"\" P3=\"\" K3=\"\" S3=\"\"/>" +
		 		  "<Risposte>";
		for(int i = 0; i < vCodeAttributes.size(); i++){			
			vDocXmlString += "<Risposta Dom=\"" + vCodeAttributes.get(i).toString() + "\" Ris=\"\"/>";
		}
		vDocXmlString += "</Risposte></Base>";
		return UIXmlUtilities.buildDocumentFromXmlString(vDocXmlString);
	}
	
	/**
	 * Get the father module.
	 */
	public UIDocAbstract getFatherModule(){
		return iFatherModule;
	}
	/**
	 * Get the whole text of the panel
	 * @return String
	 */
	public String getText(){
		return iTextPanel.getText();
	}
	
	public int getCaretLine() {
		// Zero-based index of the line that contains the caret.
		return iTextPanel.getStyledDocument().getDefaultRootElement().getElementIndex(iTextPanel.getCaretPosition());
	}
	
	public String getLineText(int aIndex){
		// The returned text includes the line's trailing newline, since the element's end offset
		// lies past it. A BadLocationException is logged and yields "".
		javax.swing.text.Document vDoc = iTextPanel.getStyledDocument();
		javax.swing.text.Element vRootElement = vDoc.getDefaultRootElement();
		javax.swing.text.Element vTextElement = vRootElement.getElement(aIndex);		
		
		int vStart  = vTextElement.getStartOffset();
		int vEnd    = vTextElement.getEndOffset();
		
		String vRet = "";
		try {
			vRet = iTextPanel.getText(vStart, vEnd - vStart);
		} catch (BadLocationException ex) {
			LogManager.error(ex);
		}
		
		return vRet;		
	}
	
	public void insertImage(ImageIcon aImage){		
		// JTextPane.insertIcon puts the icon in place of the current selection, or at the caret
		// when nothing is selected.
		iTextPanel.insertIcon(aImage);
	}
		
    /**
     *  Estra dalla posizione della riga la stringa di testo corrispondente.
     * @param aRow il numero della riga
     * @return la stringa nella riga specificata
     */
    public String getRowText(int aRow) throws BadLocationException {
        // Same extraction as getLineText, but a BadLocationException reaches the caller; extract
        // catches it and logs it.
        javax.swing.text.Document vDoc = iTextPanel.getDocument();
        javax.swing.text.Element vRootElement = vDoc.getDefaultRootElement();
        javax.swing.text.Element vRowElement = vRootElement.getElement(aRow);
        int vStart  = vRowElement.getStartOffset();
        int vEnd    = vRowElement.getEndOffset();
        return vDoc.getText(vStart, vEnd - vStart);
    }
    
    /**
     * Estrae il testo in tre parti: prima, durante e dopo il cursore.
     * @return String[] risultato
     */
	public String[] extract(){
		String vPrima    = "";
		String vDurante  = "";
		String vDopo     = "";
		// The three pieces always concatenate back to the whole document text when no exception is
		// logged.
		int vCaretPosition = iTextPanel.getCaretPosition();
		javax.swing.text.Document vDoc = iTextPanel.getDocument();
		javax.swing.text.Element vRootElement = vDoc.getDefaultRootElement();
		int vLine = vRootElement.getElementIndex(iTextPanel.getCaretPosition());
		// Whole rows before the caret line, each with its newline, so the first piece ends exactly
		// where the caret line starts.
		for (int i = 0; i < vLine; i++) {
			try {
				vPrima = vPrima + getRowText(i);
			} catch (Exception ex) {
				LogManager.error(ex);
			}
		}
		int vStartDurante = vRootElement.getElement(vLine).getStartOffset();	
		
		try {
			// The second piece runs from the caret line's start to the caret, and the third from
			// the caret to the end of the document.
			vDurante = iTextPanel.getText(vStartDurante,vCaretPosition - vStartDurante);
		} catch (BadLocationException ex) {
			LogManager.error(ex);
		}
		try {
			vDopo = iTextPanel.getText(vCaretPosition, iTextPanel.getDocument().getLength()-vCaretPosition);
		} catch (BadLocationException ex) {
			LogManager.error(ex);
		}
		String[] vReturn = {vPrima, vDurante, vDopo};
		return vReturn;
	}
	
    /**
     * Metodo per la scrittura del documento.
     */
    public void write() {
    	LogManager.logSYSOUT("iTextPanel.getText()" + iTextPanel.getText());
    	// Passes the current pane text to the parent with the SAVE mode. The text is also logged
    	// in full first.
    	iFatherModule.write(iTextPanel.getText(), UIDocAbstract.SAVE);
    }	 
    
    /**
     * Metodo per la stampa del file. 
     */
    public void print(){
		// AWT asks the user for the job; a cancelled dialog returns null and nothing is printed.
		// The graphics object is disposed before the job ends.
		PrintJob vPjob = getToolkit().getPrintJob(new Frame(), "Print LoocUp Doc", new Properties());
		if (vPjob != null) {
			Graphics vGraphic = vPjob.getGraphics();
			if (vGraphic != null) {
				String  s = iTextPanel.getText();
				printLongString(vPjob, vGraphic, s);
				vGraphic.dispose();
			}
			vPjob.end();
		}		
    }
    
    /**
     * Metodo di COPY.
     */
    public void copy(){
    	iTextPanel.copy();
    }

    /**
     * Metodo di CUT. 
     */
    public void cut(){
    	iTextPanel.cut();
   }
    
    /**
     * Metodo di paste.
     */
   public void paste(){
	   iTextPanel.paste();
  }

   /**
    * Esegue la vista della regola (preview)
    * tramite una chiamata al servizio con metodo "TRA".
    */
   public void viewRul(){
	   // Rebuilds the toolbar for viewer mode, then sends the current text to the service with
	   // method TRA, using the client and server session ids.
	   ricostruisciTastieraFunzionale(iType);

	   UIXmlService vUIXMLService = new UIXmlService(iFatherModule.getFunInputStructure());
	   vUIXMLService.setMetodo("TRA");
	   iManagedText = iTextPanel.getText();
	   vUIXMLService.setInput(iManagedText);
	   String vAnswer = vUIXMLService.requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID());
	   
		try {
			if(!StringUtility.isEmptyString(vAnswer)){
				// A non-empty answer is written to xml/UIDocsTra.xml, replacing that file's
				// earlier content. Write errors are only logged.
				FileWriter vWri = new FileWriter("xml/UIDocsTra.xml");
				vWri.write(vAnswer);
				vWri.flush();
				vWri.close();
			}
		} catch (IOException exc) {
			LogManager.error(exc);
		}
		
		Document vDocAnswer = UIXmlUtilities.buildDocumentFromXmlString(vAnswer);
		// An answer that is empty, not parsable or without /UIDoc/Contenuto gives an empty preview.
		Element vContentElement = vDocAnswer == null ? null : (Element)vDocAnswer.selectSingleNode("/UIDoc/Contenuto");
		String vNewContent = vContentElement == null ? "" : vContentElement.getData().toString();
	   
		// The message panel is removed and the editor panel emptied before the HTML pane takes the
		// text pane's place in the viewport.
		iMainPanel.remove(iMessagePanel);
	    iEditorPanel.removeAll();
	    iEditorPanel.revalidate();
	    iEditorPane.setText(vNewContent);
	    iEditorPane.setEditable(false);
	    iEditorPane.setCaretPosition(0);
	    // The listeners of an earlier preview are removed, so a link is not handled more than once.
	    for (HyperlinkListener vLink : iEditorPane.getHyperlinkListeners())
	    	if (vLink instanceof UIDocHyperLinkListener) iEditorPane.removeHyperlinkListener(vLink);
	    for (MouseMotionListener vMove : iEditorPane.getMouseMotionListeners())
	    	if (vMove instanceof UIDocPreviewMouseMotionListener) iEditorPane.removeMouseMotionListener(vMove);
	    iEditorPane.addHyperlinkListener(new UIDocHyperLinkListener( iFatherModule.getMainFrame()));
	    iEditorPane.addMouseMotionListener(new UIDocPreviewMouseMotionListener());
	    iScrollPane.getViewport().remove(iTextPanel);
	    // A viewport shows a single view, so after the text pane is removed the HTML pane becomes
	    // the only content.
	    iScrollPane.getViewport().add(iEditorPane);
	    iScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	    iEditorPanel.add(iScrollPane, BorderLayout.CENTER); 
	    iEditorPane.repaint();
   }
   
   /**
    * Metodo per eseguire la view del pannello.
    */
   public void viewDoc(){
	   // The current text becomes the managed text before the toolbar rebuild and the conversion.
	   iManagedText = iTextPanel.getText();
	   ricostruisciTastieraFunzionale(iType);
	   
	   // Earlier UIDocHyperLinkListener instances are removed, matched by class name, so repeated
	   // previews do not open a link more than once; so are earlier mouse-motion listeners.
	   HyperlinkListener[] vHyperLinks =  iEditorPane.getListeners(HyperlinkListener.class);
	   for(int i = 0; i < vHyperLinks.length; i++)
		   if (vHyperLinks[i].getClass().toString().equalsIgnoreCase("class Telbetix.smeui.uidoc.UIDocHyperLinkListener")) 
			   iEditorPane.removeHyperlinkListener(vHyperLinks[i]);
	   for (MouseMotionListener vMove : iEditorPane.getMouseMotionListeners())
		   if (vMove instanceof UIDocPreviewMouseMotionListener) iEditorPane.removeMouseMotionListener(vMove);
	   
	   // Xml2Html converts the managed text, and each "\n" in its output becomes a space before it
	   // is set into the preview.
	   String vNuovoTesto = Xml2Html.convert(iManagedText);	   	   
	   iEditorPanel.removeAll();	
	   iScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	   iEditorPane.setText(vNuovoTesto.replace('\n', ' '));
	   iEditorPane.setEditable(false);	
	   iEditorPane.setCaretPosition(0);
	   iEditorPane.addHyperlinkListener(new UIDocHyperLinkListener( iFatherModule.getMainFrame()));
	   iEditorPane.addMouseMotionListener(new UIDocPreviewMouseMotionListener());
	   // Adding the HTML pane to the viewport takes the place of the text pane shown while
	   // editing.
	   iScrollPane.getViewport().add(iEditorPane, null);
	   iEditorPanel.add(iScrollPane, BorderLayout.CENTER);
	   iEditorPanel.repaint();
   }

   
   /**
    * Torna all'edit del testo della regola.
    */
   public void editRul(){   
	   // Restores the text pane in the viewport and attaches the message panel at the south again.
	   // edit routes every non-DOC type here. The caret goes back to 0.
	   ricostruisciTastieraFunzionale(iType);
	   iEditorPanel.removeAll();
	   iScrollPane.getViewport().add(iTextPanel, null);
	   iEditorPanel.add(iScrollPane, BorderLayout.CENTER);
	   iMainPanel.add(iMessagePanel,BorderLayout.SOUTH);
	   iEditorPanel.updateUI();  
	   iTextPanel.setCaretPosition(0);
   }
   
   /**
    * @return il textPanel
    */
   public JTextPane getTextPane(){
	   return iTextPanel;
   }
   
   public void requestFocus(){
	   // The text pane takes focus, and the header titles are refreshed from the last load.
	   iTextPanel.requestFocus();
	   setTitles();
   }
   
   public void edit() {
	   // iState must change before the mode method runs, because the toolbar rebuild inside it
	   // reads iState. Any type other than DOC uses the rule variants.
	   iState = EDITOR;
	   if (DOC.equalsIgnoreCase(iType))
		   editDoc();
	   else
		   editRul();
   }
   
   public void view() {
	   // Same ordering as edit: the viewer state is set first, then DOC uses viewDoc and every
	   // other type uses viewRul.
	   iState = VIEWER;
	   if (DOC.equalsIgnoreCase(iType))
		   viewDoc();
	   else
		   viewRul();
   }
   
   /**
    * Torna all'edit del testo del documento.
    */
   public void editDoc(){
	   // Puts the text pane back into an emptied editor panel and moves the caret to 0. No message
	   // panel is added for DOC.
	   ricostruisciTastieraFunzionale(iType);
	   iEditorPanel.remove(iScrollPane);
	   iEditorPanel.removeAll();
	   iScrollPane.getViewport().add(iTextPanel, null);
	   iEditorPanel.add(iScrollPane, null);
	   iEditorPanel.revalidate();
	   iEditorPanel.repaint();
	   iTextPanel.setCaretPosition(0);
  }
  
  public void actionPerformed(ActionEvent evt) {
	  // Dispatch compares the event source by identity with each button. The title and paragraph
	  // buttons wrap the selection with level 1 to 3 or 1 to 4.
	  if (evt.getSource() == iButtonSave)
		  save();
	  else if (evt.getSource() == iButtonPrint)
		  print();
	  else if (evt.getSource() == iButtonCopy)
           copy();
	  else if (evt.getSource() == iButtonPaste)
           paste();
	  else if (evt.getSource() == iButtonCut)
           cut();
	  else if (evt.getSource() == iButtonReplaceAll)
		  compile();
	  else if (evt.getSource() == iButtonBuild)
		  build();
	  else if (evt.getSource() == iButtonWizard)
		  wizard();
	  else if(evt.getSource() == iButtonTit1)
		  buildSelectedTag("TIT",1);
      else if(evt.getSource() == iButtonTit2)
    	  buildSelectedTag("TIT",2);
      else if(evt.getSource() == iButtonTit3)
    	  buildSelectedTag("TIT",3);
      else if(evt.getSource() == iButtonPar1)
    	  buildSelectedTag("PAR",1);
      else if(evt.getSource() == iButtonPar2)
    	  buildSelectedTag("PAR",2);
      else if(evt.getSource() == iButtonPar3)
    	  buildSelectedTag("PAR",3);
      else if(evt.getSource() == iButtonPar4)
    	  buildSelectedTag("PAR",4);      
      else if(evt.getSource() == iButtonTranslate)
    	  translate();
      else if(evt.getSource() == iButtonPreview)
      {
    	  // The toggle's state after the click decides the mode. Selected means preview: the caret
    	  // and the text are stored first, then view runs. Unselected returns to editing.
    	  if(iButtonPreview.isSelected()){
    		  iCurrentPosition = iTextPanel.getCaretPosition();
    		  iManagedText = iTextPanel.getText();
    		  view();
    	  } else {
    		  edit();
    	  }
      }        
  }
  

  /**
   * Metodo che traduce il testo da AS a G30.
   */
  protected void translate(){
	  String vBeforeText = "";
	  String vAfterText = "";
	  // Markers are removed first, then each line is converted. Only the pane changes;
	  // iManagedText is updated on the next preview switch or setText.
	  vBeforeText = iTextPanel.getText();
	  vAfterText = clearASTag(vBeforeText);
	  vAfterText = replaceTagAS2G30(vAfterText);
	  int vCaretPosition = iTextPanel.getCaretPosition();
	  iTextPanel.setText(vAfterText);
	  // The old caret offset is limited to the new length, since the text may have shrunk.
	  iTextPanel.setCaretPosition(Math.min(vCaretPosition, iTextPanel.getDocument().getLength()));
  }

  
  /**
   * Rimuove dal testo i marcatori AS.
   * 
   * @param aBeforeText
   */
  public static String clearASTag(String aBeforeText) {
	  String vAfterText = "";
	  // Each removal works on the output of the previous one, so a marker formed by an earlier
	  // removal is caught by a later one. For example "<_1_--" loses "_1_" and the resulting "<--"
	  // is then removed.
	  vAfterText = StringUtility.replaceString(aBeforeText,"_1_","");
	  vAfterText = StringUtility.replaceString(vAfterText,"_2_","");
	  vAfterText = StringUtility.replaceString(vAfterText,"_3_","");
	  vAfterText = StringUtility.replaceString(vAfterText,"_4_","");
	  vAfterText = StringUtility.replaceString(vAfterText,"_5_","");
	  vAfterText = StringUtility.replaceString(vAfterText,"_6_","");
	  vAfterText = StringUtility.replaceString(vAfterText,"_7_","");
	  vAfterText = StringUtility.replaceString(vAfterText,"_8_","");
	  vAfterText = StringUtility.replaceString(vAfterText,"_9_","");
	  vAfterText = StringUtility.replaceString(vAfterText,"_n_","");
	  vAfterText = StringUtility.replaceString(vAfterText,"_h_","");
	  vAfterText = StringUtility.replaceString(vAfterText,"_B_","");
	  vAfterText = StringUtility.replaceString(vAfterText,"_R_","");	
	  vAfterText = StringUtility.replaceString(vAfterText,"<--","");
	  vAfterText = StringUtility.replaceString(vAfterText,"<->","");
	return vAfterText;
}

	/**
	 * Converte riga per riga i tag AS nei tag G30.
	 * 
	 * @param aAfterText
	 */
	public static String replaceTagAS2G30(String aAfterText) {
		// StringTokenizer skips empty tokens, so blank lines are dropped. Every kept line gets
		// "\n". The checks run in order, so a line containing both ::DEC and ::TIT is converted as
		// DEC. INI and IF lines are kept unchanged.
		StringTokenizer vRows = new StringTokenizer(aAfterText, "\n");
		String vToken = "";
		String vNewText = "";
		while (vRows.hasMoreElements()) {
			vToken = vRows.nextToken();
			String vNewLine = "";
			if (vToken.indexOf("::DEC") != -1) { // DEC
				vNewLine = replaceDECTag(vToken);
			} else if (vToken.indexOf("::TIT") != -1) { // TIT
				vNewLine = replaceTITTag(vToken);
			} else if (vToken.indexOf("::INI") != -1) { // INI
				vNewLine = vToken;
			} else if (vToken.indexOf("::IF") != -1) { // IF
				vNewLine = vToken;
			} else if (vToken.indexOf("::CMD") != -1) { // CMD
				vNewLine = replaceCMDTag(vToken);
			} else {
				vNewLine = vToken;
			}
			vNewText = vNewText + vNewLine + "\n";
		}
		return vNewText;
	}
	
  /**
   * convert TIT from AS to G30 
   * 
   * @param aToken
   */
  public static String replaceTITTag(String aToken){
	  // Keeps the text before ::TIT and wraps what follows it, up to the next "::" or the end of
	  // the line; anything after that "::" is dropped. "A::TITHello::X" gives A<TIT
	  // L="1">Hello</TIT>.
	  String vTitText  = aToken.substring(aToken.indexOf("::TIT") + 5);
	  int  vEnd 	   = vTitText.indexOf("::");
	  if(vEnd == -1){
		  vEnd = vTitText.length();
	  }  
	  return aToken.substring(0,aToken.indexOf("::TIT")) + "<TIT L=\"1\">" + vTitText.substring(0,vEnd) + "</TIT>";
  }
  
  
  /**
   * convert DEC from AS to G30 
   * 
   * @param aToken
   */
  public static String replaceDECTag(String aToken){
	  String vTipo 				= "";
	  String vParametro 		= "";
	  String vCodice 			= "";
	  String vDescrizione 		= "";
	  
	  // Each of T(, P(, K( and I( is taken from its first occurrence up to the next ")" after it,
	  // and a missing one gives "". Text around these parts is not kept. "::DEC T(CN) P(CLI)
	  // K(001) I(Client)" gives <FUN F="F(DOC;*DOCLET;EDIT) 1(;;) 2(CN;CLI;001) P()
	  // G(NFI)">Client</FUN>.
	  int vTipStartPos			= aToken.indexOf("T(");
	  int vTipStopPos		    = 0;
	  if(vTipStartPos != -1){
		  vTipStopPos		= vTipStartPos + aToken.substring(vTipStartPos).indexOf(")");
		  vTipo			= aToken.substring(vTipStartPos+2,vTipStopPos);
	  }
	  
	  int vParStartPos			= aToken.indexOf("P(");
	  int vParStopPos		    = 0;
	  if(vParStartPos != -1){
		  vParStopPos		= vParStartPos + aToken.substring(vParStartPos).indexOf(")");
		  vParametro		= aToken.substring(vParStartPos+2,vParStopPos);		  
	  }
	  
	  int vCodStartPos			= aToken.indexOf("K(");
	  int vCodStopPos		    = 0;
	  if(vCodStartPos != -1){
		  vCodStopPos		= vCodStartPos + aToken.substring(vCodStartPos).indexOf(")");
		  vCodice			= aToken.substring(vCodStartPos+2,vCodStopPos);
	  }
	  
	  int vDesStartPos			= aToken.indexOf("I(");
	  int vDesStopPos		    = 0;
	  if(vDesStartPos != -1){
		  vDesStopPos		= vDesStartPos + aToken.substring(vDesStartPos).indexOf(")"); 
		  vDescrizione		= aToken.substring(vDesStartPos+2,vDesStopPos);		  
	  }	
	  
	  if(vDescrizione.trim().equalsIgnoreCase("")){
		  vDescrizione = " "; // In modo che non venga scartato il TAG vuoto ...
	  }
	  
	  return "<FUN F=\"F(DOC;*DOCLET;EDIT) 1(;;) 2(" + vTipo + ";" + vParametro + ";" + vCodice + ") P() G(NFI)\">" +
	  		  vDescrizione + "</FUN>";
  }
  
  /**
   * Il tag CMD viene lasciato invariato.
   * 
   * @param aToken
   */
  public static  String replaceCMDTag(String aToken){
	  // CMD lines pass through as they are.
	  return aToken;
  }
  
  /**
   * Metodo per mettere i tag sul testo evidenziato. 
   * @param aNameTag
   * @param aLevel
   */
   void buildSelectedTag(String aNameTag, int aLevel){
	   // Wraps the selection in <NAME L="level">…</NAME>. The bounds are swapped if reversed.
	   // Selecting "abc" in "xabcy" with TIT and level 2 gives x<TIT L="2">abc</TIT>y. The caret
	   // is then put at the old selection end offset, which is 4 here.
	   String vSelectedText = getSelectedText();
	   int vStart			= iTextPanel.getSelectionStart();
	   int vEnd				= iTextPanel.getSelectionEnd();
	   if(vStart > vEnd){
		   int vTemp = vStart;
		   vStart = vEnd;
		   vEnd   = vTemp;
	   }
	   String vPre    		= "";
	   try {
		vPre = iTextPanel.getText(0,vStart);
	} catch (BadLocationException ex) {
		LogManager.error(ex);
	}
	   String vPost       	= iTextPanel.getText().substring(vEnd);
	   // With nothing selected the tag is empty, at the caret.
	   if(vSelectedText == null) vSelectedText = "";
	   setText(vPre + "<" + aNameTag + " L=\"" + aLevel + "\">" + vSelectedText + "</" + aNameTag + ">" + vPost);
	   iTextPanel.setCaretPosition(vEnd);
 }
   
   String getSelectedText(){
	   // JTextComponent returns null when nothing is selected.
	   return iTextPanel.getSelectedText();
   }
   
    /**
     * Stampa il testo riga per riga, passando a una nuova pagina quando serve.
     * 
     * @param aPrintJob
     * @param aPrintGrapich
     * @param aPrintText
     */
    void printLongString(PrintJob aPrintJob,Graphics aPrintGrapich, String aPrintText){
     	// Iniziailizzazioni Varie
    	int vPageNum          = 1;
    	int vLinesForThisPage = 0;
    	int vLinesForThisJob  = 0;
    	// Task I
    	// Se il grafico non è una stampante, mi lamento.  Dunque non una classe Graphich ma una PrintGraphics..
    	if (!(aPrintGrapich instanceof java.awt.PrintGraphics)) {
    		// Only graphics obtained from a print job implement PrintGraphics, so any other
    		// Graphics is refused before printing starts.
    		throw new IllegalArgumentException("Eccezione: IllegalArgumentException");
    	}
    	StringReader vStringReader   	   = new StringReader(aPrintText);
    	LineNumberReader vLineNumberReader = new LineNumberReader(vStringReader);
    	// Task II: Ottiene l'altezza pagina e fissa il font...
    	int pageHeight = aPrintJob.getPageDimension().height;
    	Font vFontHelvetica = new Font("Helvetica", Font.PLAIN, 12);
    	aPrintGrapich.setFont(vFontHelvetica);
    	FontMetrics vFontMetrics = aPrintGrapich.getFontMetrics(vFontHelvetica);
    	int vFontHeight  = vFontMetrics.getHeight();
    	int vFontDescent = vFontMetrics.getDescent();
    	// Task III: Impagina... a pagina diversa quando non si trova più posto
    	int vCurHeight   = 0;
    	String vNextLine = null;
    	try {
    		do {
		    	vNextLine = vLineNumberReader.readLine();
		    	if (vNextLine != null) {
		    		// Printa a Pagina diversa quando necessario
		    		if ((vCurHeight + vFontHeight) > pageHeight) {
		    			vPageNum++;
		    			vLinesForThisPage = 0;
		    			aPrintGrapich.dispose();
		    			// Each graphics object taken from the job is a new page. If none is
		    			// returned, lines still advance but are not drawn.
		    			aPrintGrapich = aPrintJob.getGraphics();
		    			if (aPrintGrapich != null) aPrintGrapich.setFont(vFontHelvetica);
		    			vCurHeight = 0;
		    		}
		    		// Printa
		    		vCurHeight += vFontHeight;
		    		if (aPrintGrapich != null) {
		    			// Text is drawn at the left edge, with its baseline at the line's bottom
		    			// minus the font descent. With a height of 15 and a descent of 3, the
		    			// first line sits at y = 12.
		    			aPrintGrapich.drawString(vNextLine, 0, vCurHeight - vFontDescent);
		    			vLinesForThisPage++;
		    			vLinesForThisJob++;
		    		}
		    	}
    		}
    		while (vNextLine != null);
    	}
    	catch (java.io.EOFException e) {}
    	catch (Throwable t) { LogManager.error(t); }
     }    
}
