/*
 * Builds and manages the Swing widgets for one question of a form, placing them in the question
 * panel's GridBagLayout container and keeping them in step with the UIQuestionObject that holds
 * the question's data. The constructor prepares the text label, icons, tooltips, decode label and
 * response image. The caller then picks one layout: buildQuestion arranges the question in
 * sequential rows, while buildG30Question places it at grid cells read from the runtime.
 * Subclasses supply the input widget through buildQuestionElement and the response accessors.
 * Focus, mouse, note and Enter events are routed back to the owning UIQuestionPanel and its form
 * panel.
 */
package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.GridBagUtility;
import Telbetix.smec_s.utility.HashVector;
import Telbetix.smec_s.utility.ImageUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.MultiLineLabel;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uiobjectfield.UIObjectLabel;
import Telbetix.smeui.uiparg30.G30EditResult;
import Telbetix.smeui.uiparg30.UIG30Module;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uiparg30.UpdateResponseException;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import org.dom4j.Element;

/**
 * The class extends MouseAdapter and registers itself as a mouse listener on the container, the
 * text panel, the decode label and the image. MouseAdapter's methods do nothing unless a subclass
 * overrides them. As an abstract class it leaves TableCellRenderer's method, together with the
 * abstract hooks declared below, to concrete subclasses.
 */
public abstract class UIAbstractQuestionGUI extends MouseAdapter implements FocusListener, TableCellRenderer {
	
	/**
	 * Attached to the note text area built by buildQuestionNote, so that edits typed there reach
	 * the question object.
	 */
	class NotaFocusListener implements FocusListener {
		
		UIAbstractQuestionGUI iAbstractQuestionGUI;
		
		public NotaFocusListener(UIAbstractQuestionGUI  uiAbstractQuestionGUI) {
			iAbstractQuestionGUI = uiAbstractQuestionGUI;
		}
		
		public void focusGained(FocusEvent e) {
		  }
	
		  /**
		   * When focus leaves the note area, the current text is written back with setNota. A note
		   * typed in the field is only stored once focus moves away.
		   */
		  public void focusLost(FocusEvent e) {
			  iAbstractQuestionGUI.getQuestionObj().setNota(iAbstractQuestionGUI.getNotaFromField());
		  }
		
	}
	
	
	  /**
	   * Stored in the note text area's ActionMap under its name, "Move Focus Forwards". It moves
	   * focus from the component that fired the event to the next component.
	   */
	  public Action nextFocusAction = new AbstractAction("Move Focus Forwards") {

	        private static final long serialVersionUID = 1L;

	        public void actionPerformed(ActionEvent evt) {
	            ((Component)evt.getSource()).transferFocus();
	        }

	    };
	    
	    /**
	     * The backward counterpart of nextFocusAction, registered the same way under "Move Focus
	     * Backwards".
	     */
	    public Action prevFocusAction = new AbstractAction("Move Focus Backwards") {

	        private static final long serialVersionUID = 826606583603992104L;

	        public void actionPerformed(ActionEvent evt) {
	            ((Component)evt.getSource()).transferFocusBackward();
	        }

	    };
	  
	
	
	/**
	 * Maximum image side lengths returned by getChooseImageWidth, chosen by the question's
	 * getCosaEmettere code.
	 */
	protected static final int CHOOSE_IMAGE_SIDE_LENGTH_BIG = 256;
	protected static final int CHOOSE_IMAGE_SIDE_LENGTH_MEDIUM = 128;
	protected static final int CHOOSE_IMAGE_SIDE_LENGTH_SMALL = 64;
	
	protected static final double MEDIUM_CHAR_WIDTH = 6.7;
	/**
	 * Side cap that getImageAndResize applies to images of type 'D'. The field is static and not
	 * final, so a change affects every instance.
	 */
	protected static int DEFAULT_IMAGE_SIDE_LENGTH = 400;
	
	/**
	 * Cache shared by all instances for getImageForChooseAndResize, created lazily on the first
	 * call. Only resized images are ever stored in it.
	 */
	private static Hashtable<String, ImageIcon> iCacheImage;
	
	/**
	 * Horizontal weights passed to GridBagUtility.addGui. Column 1, the label column, gets 0 and
	 * does not grow, while weight 1 lets the input and decode cells absorb extra width.
	 */
	public final static double COL1_WEIGTH = 0D;
    public final static double COL2_WEIGTH = 1D;
    public final static double COL3_WEIGTH = 1D;
    
  /**
   * Type codes compared with iQuestionType, the value returned by getQuestionType. The constructor
   * adds the image click handler only for CHECK, COMBO and OBJECT.
   */
  public final static String CONFIGURED="CONFIGURED";  
  public final static String SIMPLE="SIMPLE";  
  public final static String OBJECT="OBJECT";  
  public final static String COMBO="COMBO";  
  public final static String BOOLEAN="BOOLEAN";  
  public final static String CHECK="CHECK";  
  public final static String RADIO="RADIO";  
  public final static String LIST="LIST";  
  public final static String GES_LIST="GES_LIST";  
  public final static String ADD_LIST="ADD_LIST";  
  public final static String TEXT_FREE="TEXT_FREE";  
  public final static String CFG_SINGLE="CFG_SINGLE";  
  public final static String FUN_DEF="FUN_DEF";
  public final static String WORK="WORK";
  
  /**
   * When true, buildG30Question logs the preferred width of the input widget it placed.
   */
  public boolean DEBUG_GUI = false;

  protected boolean iEnableUpdateGui=true;
  protected String iQuestionType=null;

  protected JPanel iContainer=null;
  protected UIQuestionObject iQuestionObj=null;
  
  public UIObjectLabel iQuestionTextLabel=null;
  protected JLabel iLabelIconNote=null;
  JPanel iPanelNote=new JPanel(true);
  JButton iBtnNote=null;  
  
  
   protected JPanel iQuestionTextPanel=null;
   protected MultiLineLabel iQuestionDecodeLabel=null;
   /**
    * Remains -1 until buildG30Question finds a configured decode width greater than 0. It then
    * holds that width in grid cells.
    */
   protected int iQuestionDecodeLabelLength=-1;
   protected MultiLineLabel iDescExtededLabelPre=null;
   protected MultiLineLabel iDescExtededLabelPos=null;
   protected JLabel iQuestionImage=null;
   protected boolean iMostraTesto = true;
  protected UIQuestionPanel iQuestionPanel=null;
  protected JPanel iPanelBorder=null;
  protected JPanel iPanelInputField=null;

  /**
   * Both toggles stay null unless the build methods create them; the skip toggle needs rules
   * running and skip enabled, the non-controlled toggle needs its own conditions. Code that reads
   * them must therefore check for null.
   */
  protected UIToggleButton iUIToggleSkipRule=null;
  protected UIToggleButton iUIToggleNonCtrl=null;
  
  protected boolean iOnChangeReloadPanel=false;

  // Lista delle domande che dipendono dal valore di risposta di questa 
  // domanda
  protected Hashtable<String, UIAbstractQuestionGUI> iDependecyList=new Hashtable<String, UIAbstractQuestionGUI>();
  // Hashtable<String codice,UIAbstractQuestionGUI>
  
  
  protected Dimension iQstTxtPrefDim = new Dimension(240,20);
  
  
  /**
   * Stores the panel and question and listens for mouse events on the panel's question container.
   * It then builds the shared widgets: the text label with its icon and tooltip, the note icon
   * placeholder, the text panel, the decode label and the image label. No widget is added to a
   * layout here; that is left to the build methods.
   */
  public UIAbstractQuestionGUI(UIQuestionPanel aQuestionPanel,UIQuestionObject aQuestion) {
    iQuestionPanel=aQuestionPanel;
  
    iContainer=aQuestionPanel.iPanelQuestion;
    iContainer.addMouseListener(this);
    iQuestionObj=aQuestion;
    // getQuestionType is abstract and is called from this constructor. A subclass implementation
    // therefore runs before that subclass's own field initializers, so it must not depend on them.
    iQuestionType=getQuestionType();
    
    // Suffixes are appended in a fixed order. For example, a mandatory, non-controlled question
    // yields "LABOBBFRZ" and a plain question stays "LAB".
    String vParametroLabel = "LAB";
    if(iQuestionObj.isObbligatoria()) {
    	vParametroLabel += "OBB";
    }
    if(iQuestionObj.isNonControllato()) {
    	vParametroLabel += "FRZ";
    }
    
    // Only the exact setup value "Yes" turns on the label's mouse listener. A missing setting
    // defaults to "No".
    boolean vAddMouseListener = "Yes".equals(iQuestionObj.iRuntime.getSetupValue("ActLabLst", "No"));

    iQuestionTextLabel = new UIObjectLabel(iQuestionPanel.getQuestionPanelContainer(), iQuestionPanel.getGuiEventListener(), MainGuiFrame.getServerSessionID(), "**", vParametroLabel, iQuestionObj.getQuestionCode(), iQuestionObj.getQuestionText(), vAddMouseListener);
    iQuestionTextLabel.setHorizontalAlignment(SwingConstants.LEFT);
    iQuestionTextLabel.setText(iQuestionObj.getQuestionText());
    
    Font vFont = new Font("Dialog", Font.BOLD, 12); 
    ImageIcon vIcon = null;
    
    //
    // Stileggiature font e icone
    // 
    vFont = vFont.deriveFont(Font.BOLD);
    String vRuleInfo = "";
    // The rule info suffix is used only when the form presentation is 11. In every other case it
    // stays empty, so the plain icon keys and tooltips are used.
    int vFormType = iQuestionObj.iRuntime.getFormPresentation();
    if (11 == vFormType) {
    	vRuleInfo = iQuestionObj.getRuleInfo();
    } else {
        vRuleInfo = "";
    }
    // stampo le informazioni sulla obbligatorieta' del campo
    if (!getQuestionObj().isOnlyTextQuestion()) {
    	// The first matching state chooses the icon and tooltip: mandatory and non-controlled,
    	// then mandatory, then non-controlled, then multiple, then default. A mandatory multiple
    	// question therefore shows the mandatory icon.
    	if(getQuestionObj().isObbligatoria() && getQuestionObj().isNonControllato()){
    		// oggetto gui
    		vIcon = new ImageIcon(IconUtility.getIcon("G30_QUESTMANDATORY_NONCTRL"+ vRuleInfo));
    		// tool tip associato
    		iQuestionTextLabel.setToolTipText(iQuestionObj.getToolTip(LangManager.getMessage("LAB.0118"), vRuleInfo));
    	}
    	else if (getQuestionObj().isObbligatoria()) {
    		// oggetto gui
    		vIcon = new ImageIcon(IconUtility.getIcon("G30_QUESTMANDATORY"+ vRuleInfo));
    		// tool tip associato
    		iQuestionTextLabel.setToolTipText(iQuestionObj.getToolTip(LangManager.getMessage("LAB.0115"), vRuleInfo));
    	}
    	else if(getQuestionObj().isNonControllato()){	
    		// oggetto gui
    		vIcon = new ImageIcon(IconUtility.getIcon("G30_QUESTNONCTRL"+ vRuleInfo));
    		// tool tip associato
    		iQuestionTextLabel.setToolTipText(iQuestionObj.getToolTip(LangManager.getMessage("LAB.0117"), vRuleInfo));
    	}
        else if (getQuestionObj().isMultipla()) {
        	// oggetto gui
        	vIcon = new ImageIcon(IconUtility.getIcon("G30_QUESTMULTIPLE"+ vRuleInfo));
        	// tool tip associato
        	iQuestionTextLabel.setToolTipText(iQuestionObj.getToolTip(LangManager.getMessage("LAB.0116"), vRuleInfo));
        }
    	else {	
			// oggetto gui
			vIcon = new ImageIcon(IconUtility.getIcon("G30_QUESTDEFAULT"+ vRuleInfo));
			// tool tip associato
			iQuestionTextLabel.setToolTipText(iQuestionObj.getToolTip(null, vRuleInfo));
    	}
    }
    // Text-only questions skip the block above and keep vIcon null, so their label has no icon.
    if(vIcon != null)iQuestionTextLabel.setIcon(vIcon);
	iQuestionTextLabel.setFont(vFont);

    // A fixed 21x21 placeholder used in the note column when notes are managed but not edited in a
    // popup. It keeps that column the same width as rows that show a note button.
    iLabelIconNote = new JLabel();
    iLabelIconNote.setText("");
    iLabelIconNote.setPreferredSize(new Dimension(21,21));
    
    
    iQuestionTextPanel=new JPanel(new GridBagLayout());
    iQuestionDecodeLabel=new MultiLineLabel();
    iQuestionDecodeLabel.setText("");
    iQuestionDecodeLabel.setHorizontalAlignment(SwingConstants.LEFT);
    iQuestionDecodeLabel.setForeground(Color.blue);
    iQuestionDecodeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN,12));
    iQuestionImage=new JLabel();
    iQuestionImage.setHorizontalAlignment(SwingConstants.CENTER);
	iQuestionImage.setToolTipText(LangManager.getMessage("LAB.0205"));
    // The extra image click handler is added only for CHECK, COMBO and OBJECT types. For those
    // types the image has this listener as well as the one added later in buildQuestion, because
    // both register separately.
    if (StringUtility.equals(iQuestionType, UIAbstractQuestionGUI.CHECK) || StringUtility.equals(iQuestionType, UIAbstractQuestionGUI.COMBO)
    		|| StringUtility.equals(iQuestionType, UIAbstractQuestionGUI.OBJECT)) {
    	iQuestionImage.addMouseListener(new iQuestionImage_MouseAdapter(this));
    }
    
  }

  /**
   * Returns null until buildQuestionNote has created the text area. This happens only when the
   * question is built with a note value that is not null.
   */
  public String getNotaFromField() {
	  String vNota = null;
	  if (iNotaTextField!=null) {
		  vNota = iNotaTextField.getText();
	  }
	  return vNota;
  }
  
  /**
   * Chooses one of four layouts. A text-only question gets description and label only. A
   * configured question gets a bordered block with sub-question flags. A question with values and
   * compile type '3', '4' or 'Z' gets the check layout. Anything else gets the standard row:
   * description, label, optional skip, non-controlled and note cells, input, decode or image, note
   * area and trailing description.
   */
  public void buildQuestion(boolean aIsRulesRunning,
							boolean aIsNotesManaged,
							boolean aIsNonCtrlEnabled) {
    
    Insets vInsets=new Insets(0,1,0,1);
    boolean vIsConfigured=iQuestionObj.isConfigured();
    boolean vIsOnlyText = iQuestionObj.isOnlyTextQuestion();
    
    // A text-only question has no input. After the label, a filler panel takes the rest of the row
    // with weight COL3_WEIGTH, so the label is not stretched.
    if (vIsOnlyText) {
    	
    	buildExtendedDescPre(iContainer);

	    buildQuestionLabel(iContainer);
	    JPanel vPanel = new JPanel();
	    GridBagUtility.addGui(iContainer , vPanel, -1, -1, 0, 1, COL3_WEIGTH/*WEIGHTX*/, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, vInsets);
	    
	    buildExtendedDescPos(iContainer);
    		
    	
    }else if (vIsConfigured) {
          // Configured questions are checked before the value-based check layout, so a configured
          // question never uses buildCheckQuestion.
          buildCfgQuestion(aIsRulesRunning,aIsNotesManaged,aIsNonCtrlEnabled);
    } else if(iQuestionObj.hasValues() && (iQuestionObj.getTipoCompilazione() == '3'
    		|| iQuestionObj.getTipoCompilazione() == '4' || iQuestionObj.getTipoCompilazione() == 'Z')) {
  		// Requires both a value list and one of the three compile codes. A question with values
  		// but another code falls through to the standard row.
  		buildCheckQuestion(aIsRulesRunning, aIsNotesManaged, aIsNonCtrlEnabled);
    }
    else {

      buildExtendedDescPre(iContainer);

      buildQuestionLabel(iContainer);
     

      // When rules are running, every row gets a cell in this column: the toggle if skip is
      // enabled, otherwise an empty 21x21 label. This keeps rows aligned.
      if(aIsRulesRunning) {
        if(iQuestionObj.isSkipRuleEnabled()) {
          iUIToggleSkipRule = new UIToggleButton("G30_EXEC_POST_RULE", 
                                                 "G30_NO_EXEC_POST_RULE",
												"<html>" + LangManager.getMessage("LAB.0206") + "<br>" + LangManager.getMessage("LAB.0207") + "</html>",
												"<html>" + LangManager.getMessage("LAB.0208") + "<br>" + LangManager.getMessage("LAB.0209") + "</html>");
          iUIToggleSkipRule.fixSize(new Dimension(21,21));
          iUIToggleSkipRule.setSelected(iQuestionObj.getSkipPostRule());
          iUIToggleSkipRule.addActionListener(new iUIToggleSkipRule_ActionListener(this));
          GridBagUtility.addGui(iContainer, iUIToggleSkipRule, -1, -1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(1, 1, 1, 1));
        } else {
          // The placeholder matches the toggle's fixed 21x21 size, so the columns that follow
          // start at the same x position in every row.
          JLabel vNullLabel = new JLabel();  
		  vNullLabel.setPreferredSize(new Dimension(21,21));
		  GridBagUtility.addGui(iContainer, vNullLabel, -1, -1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, vInsets);
        }
      }

      if (aIsNonCtrlEnabled) {
		  // Questions flagged add-to-list get the placeholder even when non-controlled.
		  if(iQuestionObj.isNonControllato() && !iQuestionObj.isAddToList()) {
			  iUIToggleNonCtrl = new UIToggleButton("G30_TYPE_CHECKED", 
					  "G30_TYPE_NO_CHECKED",
					  "<html>" + LangManager.getMessage("LAB.0210") + "<br>" + LangManager.getMessage("LAB.0207") + "</html>",
					  "<html>" + LangManager.getMessage("LAB.0211") + "<br>" + LangManager.getMessage("LAB.0209") + "</html>");
			  iUIToggleNonCtrl.fixSize(new Dimension(21,21));
			  iUIToggleNonCtrl.setName(iQuestionObj.getChekNonCtrlName());
			  iUIToggleNonCtrl.addActionListener(new ToggleForzaturaActionListener(this));
			  iUIToggleNonCtrl.setSelected(iQuestionObj.getValueCheckNonControllare());
			  // The debug log calls getXmlResponses().asXML(), so any exception is swallowed. A
			  // failure while building the log text cannot interrupt the layout.
			  try {
				  if (UIG30Utility.isDebugMode()) {
					  LogManager.info( UILoocUpRuntime.LOG_CODE,"UIAbstractQuestionGui -- Valore check non controllare="+iQuestionObj.getValueCheckNonControllare()+
							  " risposta ="+iQuestionObj.getResponse()+
							  " xml risposta="+iQuestionObj.getXmlResponses().asXML());
				  }
			  }catch(Exception e){}
			  GridBagUtility.addGui(iContainer, iUIToggleNonCtrl, -1, -1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(1, 1, 1, 1));
		  } else {
			  JLabel vNullLabel = new JLabel();                                     
			  vNullLabel.setPreferredSize(new Dimension(21,21));
			  GridBagUtility.addGui(iContainer, vNullLabel, -1, -1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, vInsets);
		  } 
	  }
     

      

      // With notes managed, a popup-edited note gets a bordered button panel. Otherwise the empty
      // iLabelIconNote fills the cell so the column stays present.
      if (aIsNotesManaged) {
          if (iQuestionObj.isNotaGestitaInPopup()) {
      	    iBtnNote = new JButton("");
      	    iBtnNote.setBorder(null);
      	    iBtnNote.setFocusPainted(false);
      	    iBtnNote.setPreferredSize(new Dimension(17,17));
      	    if (iQuestionObj.isNotaPresente()) {
  	    	      iBtnNote.setIcon(new ImageIcon(IconUtility.getIcon("G30_NOTE_EDIT")));
  	    	      iBtnNote.setToolTipText(LangManager.getMessage("LAB.0212"));
      	    } else {
      	    	  iBtnNote.setIcon(new ImageIcon(IconUtility.getIcon("G30_NOTE_NEW")));
	    	      iBtnNote.setToolTipText(LangManager.getMessage("LAB.0213"));
      	    }
      	    iBtnNote.addActionListener(new iBtnNote_ActionListener(this));
      	    // The button has no border and no focus painting, so focus is shown by drawing a red
      	    // line around the enclosing iPanelNote instead.
      	    iBtnNote.addFocusListener(new FocusListener() {
      	    	public void focusLost(FocusEvent e) {
      	    		iPanelNote.setBorder(null);
      	    	}
      	    	public void focusGained(FocusEvent e) {
      	    		iPanelNote.setBorder(BorderFactory.createLineBorder(Color.red));
      	    	}
      	    });
      	    iPanelNote.setLayout(new GridBagLayout());
      	    GridBagUtility.addGui(iPanelNote, iBtnNote, -1, -1, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(2, 2, 2, 2));
      	    iPanelNote.setMinimumSize(new Dimension(21,21));
      	    iPanelNote.setPreferredSize(new Dimension(21,21));
      	    iPanelNote.setMaximumSize(new Dimension(21,21));                     
      	    GridBagUtility.addGui(iContainer, iPanelNote, -1, -1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(1, 1, 1, 1));
          } else {
            // iLabelIconNote is the 21x21 label created in the constructor with empty text.
            GridBagUtility.addGui(iContainer, iLabelIconNote, -1, -1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(1, 1, 1, 1));
          }
      }


      

      // The subclass builds its input widget here. This call comes after the optional cells so
      // that the widget lands in the next relative column.
      JComponent vQuestionSpecificGraphObj = buildQuestionElement();

      // Without a decode label, the input spans two cells and takes the row's horizontal weight.
      // Otherwise the input takes one cell and the decode label takes the weight. In both cases
      // the image is placed last, with width 0, to end the row.
      if (iQuestionObj.isMissingDecodeLabel()) {
        GridBagUtility.addGui(iContainer, vQuestionSpecificGraphObj, -1, -1, 2, 1, COL2_WEIGTH, 0,GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, vInsets);
        ImageIcon vRespImage=iQuestionObj.getResponseImageAt(0);
        if(vRespImage!=null) {
          iQuestionImage.setIcon(vRespImage);  
        }
        iQuestionImage.addMouseListener(this);
        GridBagUtility.addGui(iContainer, iQuestionImage, -1, -1, 0, 1, 0, 0,GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, vInsets);
      } else {
        // inserisco domanda
        GridBagUtility.addGui(iContainer, vQuestionSpecificGraphObj, -1, -1, 1, 1, 0, 0,GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, vInsets);
        // inserisco decodifica
        iQuestionDecodeLabel.addMouseListener(this);
        GridBagUtility.addGui(iContainer, iQuestionDecodeLabel, -1, -1, 1, 1, COL2_WEIGTH, 0,GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(3,1,1,1));
        // inserisco immagine
        ImageIcon vRespImage=iQuestionObj.getResponseImageAt(0);
        if(vRespImage!=null) {
          iQuestionImage.setIcon(vRespImage);  
        }
        iQuestionImage.addMouseListener(this);
        GridBagUtility.addGui(iContainer, iQuestionImage, -1, -1, 0, 1, 0, 0,GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, vInsets);
      }

      // NOTA gestita come domanda
      if (getQuestionObj().isNotaGestitaComeDomanda()) {
    	  buildQuestionNote(iContainer);
      }
      
      buildExtendedDescPos(iContainer);
    }
  }
  
  
  JTextArea iNotaTextField = null;
  /**
   * Adds a caption and a scrolled text area for the note. Nothing is added when getNota returns
   * null, and the field then stays null.
   */
  private void buildQuestionNote(JPanel aContainer) {
	  
	  String vNota = iQuestionObj.getNota();
		if(vNota!=null) {
			// The text area and its caption are created and added only once. A later call only
			// copies the current note into the existing field, so rebuilding does not add
			// duplicate widgets.
			if (iNotaTextField == null) {
				iNotaTextField = new JTextArea(4,100);
				iNotaTextField.setName(getQuestionObj().getQuestionCode());
				iNotaTextField.setLineWrap(true);
				iNotaTextField.setWrapStyleWord(true);
			    // Each action is registered in the ActionMap under its NAME value, so an InputMap
			    // entry with that name can trigger it.
			    iNotaTextField.getActionMap().put(nextFocusAction.getValue(Action.NAME),nextFocusAction);
			    iNotaTextField.getActionMap().put(prevFocusAction.getValue(Action.NAME), prevFocusAction);
			    iNotaTextField.addFocusListener(new NotaFocusListener(this));
			    JScrollPane vScroll = new JScrollPane();
			    vScroll.getViewport().add(iNotaTextField);
			    vScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			    JLabel iLabelNotaTextArea = new javax.swing.JLabel(LangManager.getMessage("LAB.0358"));
			    iLabelNotaTextArea.setFont(new java.awt.Font("Dialog", Font.BOLD,11));
			    GridBagUtility.addGui(aContainer, iLabelNotaTextArea, 0, -1, 0, 1, 0D, 0.0, 
			    		GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, new Insets(2,10,2,2));
			    GridBagUtility.addGui(aContainer, vScroll, 0, -1, 0, 1, 1D, 0.0, 
			    		GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(2,10,2,10));
			}
		    iNotaTextField.setText(iQuestionObj.getNota());
		}
  }

  
  /**
   * Puts the text label inside iQuestionTextPanel and places that panel at grid column 0 of
   * aFather, so each question label starts a row. The preferred size is set after placement, to
   * the shared iQstTxtPrefDim of 240x20.
   */
  private void buildQuestionLabel(Container aFather) {
	// stampo il testo della domanda
	    GridBagUtility.addGui(iQuestionTextPanel, iQuestionTextLabel, -1, -1, 1, 1,
	                        1.0/*WEIGHTX*/, 1.0, GridBagConstraints.BOTH, GridBagConstraints.EAST, 
	                        new Insets(0,1,0,1));
	    iQuestionTextPanel.addMouseListener(this);
	    GridBagUtility.addGui(aFather, iQuestionTextPanel, 0, -1, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0,1,0,1));
	    iQuestionTextLabel.setPreferredSize(iQstTxtPrefDim);
  }
  
  
  /**
   * Adds the pre-label extended description as a full-width row, but only when one is present.
   */
  private void buildExtendedDescPre(Container aFather) {
	// eventuale campo libero inserito prima dell'etichetta
	  String vNotaPre = iQuestionObj.getDescriptionExtendedPre();
	  if(vNotaPre!=null) {
	    iDescExtededLabelPre = new MultiLineLabel(vNotaPre);
	    GridBagUtility.addGui(aFather, iDescExtededLabelPre, 0, -1, 0, 1, 1D, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0,1,0,1));
	  }
  }
  
  
  
  /**
   * Adds the post-input extended description as a full-width row, but only when one is present.
   */
  private void buildExtendedDescPos(Container aFather) {
	// eventuale campo libero inserito dopo il campo di risposta
	  String vNotaPos = iQuestionObj.getDescriptionExtendedPos();
	  if(vNotaPos!=null) {
		iDescExtededLabelPos = new MultiLineLabel(vNotaPos);
	    GridBagUtility.addGui(aFather, iDescExtededLabelPos, 0, -1, 0, 1, 1D, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0,1,0,1));
	  }
  }
  
  
  

  /**
   * Builds a bordered panel whose icon and tooltip reflect all of the sub-questions rather than
   * the question itself. The toggles and the note button sit in a flow panel beside the label, and
   * the input, note and description follow as full-width rows. The whole panel then becomes one
   * full-width row of iContainer.
   */
  private void buildCfgQuestion(boolean aIsRulesRunning,
		  						boolean aIsNotesManaged,
		  						boolean aIsNonCtrlEnabled) {
    JPanel vQstPanel=new JPanel(true);
    vQstPanel.setLayout(new GridBagLayout());
    vQstPanel.setBorder(BorderFactory.createEtchedBorder());
    
    // eventuale campo libero inserito prima dell'etichetta
    buildExtendedDescPre(vQstPanel);

    JPanel vForzNoteSkipPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
    boolean vAddForz=false;
    Insets vInsets=new Insets(0,1,0,1);

    // Relies on iQuestionObj being a UICfgQuestionObject whenever isConfigured is true; any other
    // type makes this cast throw ClassCastException.
    UICfgQuestionObject vCfgQstObj=(UICfgQuestionObject)iQuestionObj;
    HashVector vSubQst=vCfgQstObj.getAllSubQuestions();

    boolean vIsMandatory=false;
    boolean vIsAccettaAltro=false;
    // verifico se c'e' almeno una sottodomanda obbligatoria o non controllata
    for (int i=0;i<vSubQst.size();i++) {
      UIQuestionObject vQObj=(UIQuestionObject)vSubQst.elementAt(i);
      if(!vIsMandatory) vIsMandatory=vQObj.isObbligatoria();
      if(!vIsAccettaAltro) vIsAccettaAltro=vQObj.isNonControllato();
    }
    
    
    
    // vRuleInfo is always empty here, so the icon keys and tooltips never get a rule suffix in the
    // configured layout.
    String vRuleInfo = "";
    ImageIcon vIcon = null;
    
    // When only the mandatory flag is set, vIcon stays null and the label keeps the icon chosen in
    // the constructor. Only the tooltip changes.
    if(vIsMandatory && vIsAccettaAltro){
		// oggetto gui
		vIcon = new ImageIcon(IconUtility.getIcon("G30_QUESTMANDATORY_NONCTRL"+ vRuleInfo));
		// tool tip associato
		iQuestionTextLabel.setToolTipText(iQuestionObj.getToolTip(LangManager.getMessage("LAB.0118"), vRuleInfo));
	}else if (vIsMandatory) {
		// tool tip associato
		iQuestionTextLabel.setToolTipText(iQuestionObj.getToolTip(LangManager.getMessage("LAB.0115"), vRuleInfo));
	}else if (vIsAccettaAltro) {
		// oggetto gui
		vIcon = new ImageIcon(IconUtility.getIcon("G30_QUESTNONCTRL"+ vRuleInfo));
		// tool tip associato
		iQuestionTextLabel.setToolTipText(iQuestionObj.getToolTip(LangManager.getMessage("LAB.0117"), vRuleInfo));
	}
	else {	
		// oggetto gui
		vIcon = new ImageIcon(IconUtility.getIcon("G30_QUESTDEFAULT"+ vRuleInfo));
		// tool tip associato
		iQuestionTextLabel.setToolTipText(iQuestionObj.getToolTip(null, vRuleInfo));
	}
    
    if(vIcon != null)iQuestionTextLabel.setIcon(vIcon);
    
        
    if (aIsRulesRunning) {
      if(iQuestionObj.isSkipRuleEnabled()) {
        iUIToggleSkipRule = new UIToggleButton("G30_EXEC_POST_RULE", 
                                               "G30_NO_EXEC_POST_RULE",
											"<html>" + LangManager.getMessage("LAB.0206") + "<br>" + LangManager.getMessage("LAB.0207") + "</html>",
											"<html>" + LangManager.getMessage("LAB.0208") + "<br>" + LangManager.getMessage("LAB.0209") + "</html>");
        iUIToggleSkipRule.fixSize(new Dimension(21,21));
        iUIToggleSkipRule.setSelected(iQuestionObj.getSkipPostRule());
        iUIToggleSkipRule.addActionListener(new iUIToggleSkipRule_ActionListener(this));
        vAddForz=true;
        vForzNoteSkipPanel.add(iUIToggleSkipRule, null);
      }
    }

    // Unlike buildQuestion, this layout uses no placeholders and does not check isAddToList. A
    // toggle is added to the flow panel only when its condition holds.
    if (aIsNonCtrlEnabled && iQuestionObj.isNonControllato()) {
        iUIToggleNonCtrl = new UIToggleButton("G30_TYPE_CHECKED", 
                                              "G30_TYPE_NO_CHECKED",
											"<html>" + LangManager.getMessage("LAB.0210") + "<br>" + LangManager.getMessage("LAB.0207") + "</html>",
											"<html>" + LangManager.getMessage("LAB.0211") + "<br>" + LangManager.getMessage("LAB.0209") + "</html>");
        iUIToggleNonCtrl.fixSize(new Dimension(21,21));        
        iUIToggleNonCtrl.setName(iQuestionObj.getChekNonCtrlName());
        iUIToggleNonCtrl.addActionListener(new ToggleForzaturaActionListener(this));
        iUIToggleNonCtrl.setSelected(iQuestionObj.getValueCheckNonControllare());
        // As in buildQuestion, an exception while building the debug text is swallowed so that
        // layout continues.
        try {
        	if (MainApplication.DEBUG) {
        		LogManager.info( UILoocUpRuntime.LOG_CODE,"UIAbstractQuestionGui -- Valore check non controllare="+iQuestionObj.getValueCheckNonControllare()+
        				" risposta ="+iQuestionObj.getResponse()+
        				" xml risposta="+iQuestionObj.getXmlResponses().asXML());
        	}
        }catch(Exception e){}
        vAddForz=true;
        vForzNoteSkipPanel.add(iUIToggleNonCtrl, null);
    }
      
    if (aIsNotesManaged) {
        if (iQuestionObj.isNotaGestitaInPopup()) {
    	    iBtnNote = new JButton("");
    	    iBtnNote.setBorder(null);
    	    iBtnNote.setFocusPainted(false);
    	    iBtnNote.setPreferredSize(new Dimension(17,17));
    	    if (iQuestionObj.isNotaPresente()) {
	    	      iBtnNote.setIcon(new ImageIcon(IconUtility.getIcon("G30_NOTE_EDIT")));
	    	      iBtnNote.setToolTipText(LangManager.getMessage("LAB.0212"));
    	    } else {
    	    	  iBtnNote.setIcon(new ImageIcon(IconUtility.getIcon("G30_NOTE_NEW")));
	    	      iBtnNote.setToolTipText(LangManager.getMessage("LAB.0213"));
    	    }
    	    iBtnNote.addActionListener(new iBtnNote_ActionListener(this));
			iBtnNote.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					iPanelNote.setBorder(null);
				}
				public void focusGained(FocusEvent e) {
					iPanelNote.setBorder(BorderFactory.createLineBorder(Color.red));
				}
			});
    	    iPanelNote.setLayout(new GridBagLayout());
    	    GridBagUtility.addGui(iPanelNote, iBtnNote, -1, -1, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.NORTH, new Insets(2, 2, 2, 2));
    	    iPanelNote.setMinimumSize(new Dimension(21,21));
    	    iPanelNote.setPreferredSize(new Dimension(21,21));
    	    iPanelNote.setMaximumSize(new Dimension(21,21));
    	    
    	    vAddForz=true;
    	    vForzNoteSkipPanel.add(iPanelNote, null);
        }
    }
    
    // The label goes into iQuestionTextPanel here, because this layout does not call
    // buildQuestionLabel.
    GridBagUtility.addGui(iQuestionTextPanel, iQuestionTextLabel, -1, -1, 1, 1,
            1.0/*WEIGHTX*/, 1.0, GridBagConstraints.BOTH, GridBagConstraints.EAST, 
            new Insets(0,1,0,1));
        
    // If any toggle or note button was added, the text panel and the flow panel share a
    // left-aligned top panel. Otherwise the text panel is placed alone at column 0.
    if(vAddForz) {
    	JPanel vTopPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
    	vTopPanel.add(iQuestionTextPanel);
    	vTopPanel.add(vForzNoteSkipPanel);
    	GridBagUtility.addGui(vQstPanel, vTopPanel, 0, -1, 1, 1, 0, 0,
                 		GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0,1,0,1));
    }else{
    	GridBagUtility.addGui(vQstPanel, iQuestionTextPanel, 0, -1, 1, 1, 0, 0,
          		GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0,1,0,1));
    }
    
    
    
    // stampo il testo della domanda
    iQuestionTextPanel.addMouseListener(this);
    iQuestionTextLabel.setPreferredSize(iQstTxtPrefDim);
      
    // creo il campo di input
    JComponent vQuestionSpecificGraphObj = null;
    // The subclass input is placed below the label as a full-width row.
    vQuestionSpecificGraphObj = buildQuestionElement();
    
    // stampo il campo di input
    GridBagUtility.addGui(vQstPanel, vQuestionSpecificGraphObj, 0, -1, 0, 1,
                        COL2_WEIGTH/*WEIGHTX*/, 0.0D, GridBagConstraints.HORIZONTAL,
                        GridBagConstraints.NORTHWEST, vInsets);

    // NOTA gestita come domanda
    if (getQuestionObj().isNotaGestitaComeDomanda()) {
    	buildQuestionNote(vQstPanel);
    }

    // eventuale campo libero inserito dopo il campo di input
    buildExtendedDescPos(vQstPanel);
    	    
    // stampo tutto nel panel della domanda
    GridBagUtility.addGui(iContainer, vQstPanel, 0, -1, 0, 1,                         
                          COL2_WEIGTH/*WEIGHTX*/, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, vInsets);
  }

  /**
   * A bordered block for questions with values and compile type '3', '4' or 'Z'. It holds the
   * label row with optional skip and note cells, then the input as a full-width row. The note
   * area, if any, is added after the block has been placed into iContainer.
   */
  private void buildCheckQuestion(boolean aIsRulesRunning,
									boolean aIsNotesManaged,
									boolean aIsNonCtrlEnabled) {
	  JPanel vQstPanel = new JPanel(true);
	  vQstPanel.setLayout(new GridBagLayout());
	  vQstPanel.setBorder(BorderFactory.createEtchedBorder());
	  Insets vInsets = new Insets(0, 1, 0, 1);
	  
	  buildQuestionLabel(vQstPanel);
	  if (aIsRulesRunning) {
		  if(iQuestionObj.isSkipRuleEnabled()) {
		    iUIToggleSkipRule = new UIToggleButton("G30_EXEC_POST_RULE", 
		                                           "G30_NO_EXEC_POST_RULE",
		                                           "<html>Esecuzione Post Regola Abilitata<br>Click per disabilitare</html>",
		                                           "<html>Esecuzione Post Regola Disabilitata<br>Click per abilitare</html>");
		    iUIToggleSkipRule.fixSize(new Dimension(21,21));
		    iUIToggleSkipRule.setSelected(iQuestionObj.getSkipPostRule());
		    // Flips the question's skip-post-rule flag on each click, the same effect as
		    // iUIToggleSkipRule_actionPerformed.
		    iUIToggleSkipRule.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
              if (iQuestionObj.getSkipPostRule()) {
                iQuestionObj.setSkipPostRule(false);
              } else {
                iQuestionObj.setSkipPostRule(true);
              }
            }
          });
		    GridBagUtility.addGui(vQstPanel, iUIToggleSkipRule, -1, -1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTH, new Insets(1, 1, 1, 1));
		  } else if(aIsNotesManaged) {
		    JLabel vNullLabel = new JLabel();                                          
		    vNullLabel.setPreferredSize(new Dimension(21,21));
		    GridBagUtility.addGui(vQstPanel, vNullLabel, -1, -1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTH, vInsets);
		  }
	  }

      if (aIsNotesManaged) {
          if (iQuestionObj.isNotaGestitaInPopup()) {
      	    iBtnNote = new JButton("");
      	    iBtnNote.setBorder(null);
      	    iBtnNote.setFocusPainted(false);
      	    iBtnNote.setPreferredSize(new Dimension(17,17));
      	    if (iQuestionObj.isNotaPresente()) {
  	    	      iBtnNote.setIcon(new ImageIcon(IconUtility.getIcon("G30_NOTE_EDIT")));
  	    	      iBtnNote.setToolTipText(LangManager.getMessage("LAB.0212"));
      	    } else {
      	    	  iBtnNote.setIcon(new ImageIcon(IconUtility.getIcon("G30_NOTE_NEW")));
	    	      iBtnNote.setToolTipText(LangManager.getMessage("LAB.0213"));
      	    }
      	    // Opens a text dialog on the current note. On OK it stores the new text and sets the
      	    // icon: "new" when the note is empty, "edit" otherwise.
      	    iBtnNote.addActionListener(new ActionListener() {
      	    	
				public void actionPerformed(ActionEvent e) {
		              String vNota = iQuestionObj.getNota();
		              UIG30TextDialog vTextDialog = null;
		              // Any window other than a Frame is cast to Dialog. When the container is
		              // null or a Frame, the Frame constructor is used.
		              if (iQuestionPanel.getQuestionPanelContainer() != null && !(iQuestionPanel.getQuestionPanelContainer() instanceof Frame)) {
		            	  vTextDialog = new UIG30TextDialog((Dialog)iQuestionPanel.getQuestionPanelContainer(), 
			  					"Inserisci la nota", true, vNota);
		              }
		              else {
			  					vTextDialog = new UIG30TextDialog((Frame)iQuestionPanel.getQuestionPanelContainer(), 
			  					"Inserisci la nota", true, vNota);
		              }
		              // The note and button are updated only when the dialog reports OK. If the
		              // dialog is closed another way, the stored note is left unchanged.
		              if (vTextDialog.iResponseOK) {
		            	  vNota = vTextDialog.getText();
			  		         vTextDialog.dispose();
					         iQuestionObj.setNota(vNota);
					         
			            	 if (StringUtility.isEmptyString(vNota)) {
		        	    	      iBtnNote.setIcon(new ImageIcon(IconUtility.getIcon("G30_NOTE_NEW")));
			    	    	      iBtnNote.setToolTipText(LangManager.getMessage("LAB.0213"));
			            	 } else {
			            	  	  iBtnNote.setIcon(new ImageIcon(IconUtility.getIcon("G30_NOTE_EDIT")));
			    	    	      iBtnNote.setToolTipText(LangManager.getMessage("LAB.0212"));
			            	 }
		            	  
		              }
		              
				}
      	    });
			iBtnNote.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					iPanelNote.setBorder(null);
				}
				public void focusGained(FocusEvent e) {
					iPanelNote.setBorder(BorderFactory.createLineBorder(Color.red));
				}
			});
      	    iPanelNote.setLayout(new GridBagLayout());
      	    GridBagUtility.addGui(iPanelNote, iBtnNote, -1, -1, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.NORTH, new Insets(2, 2, 2, 2));
      	    iPanelNote.setMinimumSize(new Dimension(21,21));
      	    iPanelNote.setPreferredSize(new Dimension(21,21));
      	    iPanelNote.setMaximumSize(new Dimension(21,21));
      	    GridBagUtility.addGui(vQstPanel, iPanelNote, -1, -1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTH, new Insets(1, 1, 1, 1));
          } 
      }
      
	  // creo il campo di input
    JComponent vQuestionSpecificGraphObj = null;
    vQuestionSpecificGraphObj = buildQuestionElement();
    
    
    // stampo il campo di input
    GridBagUtility.addGui(vQstPanel, vQuestionSpecificGraphObj, 0, -1, 0, 1,
                        COL2_WEIGTH/*WEIGHTX*/, 0.0D, GridBagConstraints.HORIZONTAL,
                        GridBagConstraints.NORTHWEST, vInsets);
    
    // stampo tutto nel panel della domanda
    GridBagUtility.addGui(iContainer, vQstPanel, 0, -1, 0, 1,                         
                          COL2_WEIGTH/*WEIGHTX*/, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, vInsets);

	    // NOTA gestita come domanda
	    if (getQuestionObj().isNotaGestitaComeDomanda()) {
	    	buildQuestionNote(vQstPanel);
	    }

  }
  
  
    
  
  /**
   * Places the label, input and decode label at cells read from the runtime for question aQstIndex
   * instead of in sequential rows. When a part has no configured width, it falls back to default
   * cells: column 0 of row aQstIndex for the text, and a relative column for the input and decode.
   * This is how fixed-grid form layouts are reproduced.
   */
  public void buildG30Question(int aQstIndex) {
    Insets vInsets=new Insets(0,1,0,1);
    GridBagUtility.addGui(iQuestionTextPanel, iQuestionTextLabel, -1, -1, 1, 1,
                        1.0/*WEIGHTX*/, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 
                        new Insets(0,1,0,1));

    UILoocUpRuntime vRuntime = iQuestionObj.iRuntime;
    iQuestionTextPanel.addMouseListener(this);
    // Text is shown only when both its column and row are at least 0.
    int vGridX=vRuntime.getQstTextCol(aQstIndex);
    int vGridY=vRuntime.getQstTextRow(aQstIndex);
    int vGridWidth=vRuntime.getQstTextExt(aQstIndex);
    int vWeightX=0;

    // il testo della domanda viene inserito solo se ha una posizione
    if(vGridX>=0 && vGridY>=0) {
      // se la posizione della sola domanda non e' configurata inserisco la domanda 
      // all'inizio del rigo
      if(vGridWidth<=0) {
        // When no width is configured, the label takes a single cell at the start of row
        // aQstIndex.
        vGridX=0;
        vGridY=aQstIndex;
        vGridWidth=1;
        vWeightX=0;
      } else {
        // A configured width also caps the label to that many characters. For example, a width of
        // 5 turns "Quantity" into "Quant".
        String vDesc=iQuestionTextLabel.getText();
        if(vDesc!=null && vDesc.length()>vGridWidth) {
          iQuestionTextLabel.setText(vDesc.substring(0,vGridWidth));
        }
      }
      
      // inserisco un campo vuoto per allineare il contorno
      boolean addEmptyField=vRuntime.isFieldEmpty(vGridY);

      // If the label does not start at column 0 and the runtime reports the row empty, the code
      // looks for another question whose text sits at column 0 of that row. If one exists, no
      // filler is needed.
      if(vGridX>0 && addEmptyField) {
        // cerco un'altra domanda all'origine (colonna 0) della stessa riga;
        // la ricerca termina quando l'indice non e' piu' valido
        int i=0;
        // Indices are tried from 0 upward until one matches or a runtime lookup throws. The
        // exception is the only way out when no match is found, so it marks the end of the
        // questions.
        while(true){
          try{
            if(i != aQstIndex &&
               vRuntime.getQstTextRow(i) == vGridY && 
               vRuntime.getQstTextCol(i) == 0){
              addEmptyField=false;
              break;
            }
          }catch(Exception exc){
            break;
          }
          i++;
        }
        if(addEmptyField){
          
          // The filler is recorded in the runtime before the blank label spans the columns to the
          // left. A later question on the same row will then see the row as no longer empty and
          // will not add another filler.
          vRuntime.addEmptyField(vGridY, vGridX-1);
          GridBagUtility.addGui(iContainer, new JLabel(""), 0, vGridY, vGridX-1, 1, vWeightX, 0.0,
                              GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, vInsets);
        }
      }else{
        addEmptyField=false;
      }
      // When a filler was added, the label is not stretched (fill NONE). Otherwise it fills its
      // cell horizontally.
      GridBagUtility.addGui(iContainer, iQuestionTextPanel, vGridX, vGridY, vGridWidth, 1,
                             vWeightX, 0.0,
                       (addEmptyField ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL), GridBagConstraints.WEST,
                             vInsets);
    }
            

    JComponent vQuestionSpecificGraphObj = buildQuestionElement();
    
    vGridX = vRuntime.getQstInputCol(aQstIndex);
    vGridY = vRuntime.getQstInputRow(aQstIndex);
    vGridWidth = vRuntime.getQstInputExt(aQstIndex);
    // se la posizione della sola domanda non e' configurata inserisco il campo di 
    // input a capo successivo al rigo della domanda
    if(vGridWidth<=0) {
      vGridX=-1;
      vGridY=aQstIndex;
      vGridWidth=1;
    }

    // The input is placed only when a column is configured. It uses the runtime's column, row and
    // width directly.
    if(vRuntime.getQstInputCol(aQstIndex)>=0) {
      int vGridX1 = vRuntime.getQstInputCol(aQstIndex);
      int vGridY1 = vRuntime.getQstInputRow(aQstIndex);
      int vGridWidth1 = vRuntime.getQstInputExt(aQstIndex);

      if(vGridY>=10 && vGridY<=12) {
LogManager.info( UILoocUpRuntime.LOG_CODE,"Posizione campo Input = X="+vGridX1+" Y="+vGridY1+" Width ="+vGridWidth1);
      }

      // For object questions, the width is derived from the input width in cells. For example, 8
      // cells gives 31+8*12=127 pixels, 15 cells gives 31+15*9=166, and 0 or fewer cells gives
      // under 40, so 50 is used. The height is always 26. In the first branch, the width is set
      // only when no decode column is configured.
      if(vRuntime.isFieldEmpty(vGridY1+1)) {
        if(vRuntime.getQstDecCol(aQstIndex)<0 &&
           (this instanceof UIObjectQuestionGUI)) {
          int colSize = vRuntime.getQstInputExt(aQstIndex);
          int w = colSize < 10 ? 12 : 9; //facciamo lambire il margine destro alle domande più piccole
          int l = 31+(colSize*w);
          if(l<40) l = 50;
          Dimension d = new Dimension(l, 26);
          vQuestionSpecificGraphObj.setMinimumSize(d);
          vQuestionSpecificGraphObj.setPreferredSize(d);
        }
      } else {
        if(this instanceof UIObjectQuestionGUI) {
          //Allarghiamo il campo di input cercando di mantenere una discreta distanza dal margine
          int colSize = vRuntime.getQstInputExt(aQstIndex);
          int w = colSize < 10 ? 12 : 9; //facciamo lambire il margine destro alle domande più piccole
          //Questa è la larghezza di partenza: non tiene conto del fatto che il campo decodifica sia su una o più righe rispetto al campo di input
          int l = 31+(colSize*w);
          if(l<40) l = 50;
          Dimension d = new Dimension(l, 26);
          vQuestionSpecificGraphObj.setMinimumSize(d);
          vQuestionSpecificGraphObj.setPreferredSize(d);
        }
      }
      
      // Fill NONE with weight 0 keeps the input at the preferred size set above.
      GridBagUtility.addGui(iContainer, vQuestionSpecificGraphObj, 
                            vGridX1, vGridY1,
                            vGridWidth1, 1, 0, 0.0D,
                            GridBagConstraints.NONE, GridBagConstraints.WEST, vInsets);
    }
if(DEBUG_GUI)LogManager.info( UILoocUpRuntime.LOG_CODE,"larghezza campo input="+(int)vQuestionSpecificGraphObj.getPreferredSize().getWidth());
    // The decode label is placed only when a decode column is configured. When it has a positive
    // width, that width also becomes the object field's maximum description length.
    if(vRuntime.getQstDecCol(aQstIndex)>=0) {
      iQuestionDecodeLabel.addMouseListener(this);
      vGridX    = vRuntime.getQstDecCol(aQstIndex);
      vGridY    = vRuntime.getQstDecRow(aQstIndex);
      vGridWidth = vRuntime.getQstDecExt(aQstIndex);

      // se la posizione della sola domanda non e' configurata inserisco la decodifica
      // a capo successivo al rigo della domanda
        if(vGridWidth<=0) {
          vGridX=-1;
          vGridY=aQstIndex;
          vGridWidth=1;
        }else{
          iQuestionDecodeLabelLength = vGridWidth;
          if(this instanceof UIObjectQuestionGUI)
            ((UIObjectQuestionGUI)this).iObjectField.setMaxDescLength(vGridWidth);
        }


      if(vGridY>=10 && vGridY<=12) {
LogManager.info( UILoocUpRuntime.LOG_CODE,"Posizione campo decodifica = X="+vGridX+" Y="+vGridY+" Width ="+vGridWidth);
      }
      // Only the last question on a row gives its decode label weight 1, so the spare width goes
      // to the end of the row.
      double vWeight = vRuntime.isLastQuestionOnRow(aQstIndex) ? 1D  : 0D;
      GridBagUtility.addGui(iContainer, iQuestionDecodeLabel, vGridX, vGridY, 
		                      vGridWidth, 1, vWeight, 0.0D,
                              GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, vInsets);
    }

    
  }

  public UIQuestionPanel getQuestionPanel() {
   return iQuestionPanel;
  }

  public UIQuestionObject getQuestionObj() {
    return iQuestionObj;
  }

  public JPanel getContainer() {
    return iContainer;
  }
  
  public Window getWindowContainer() {
	  return iQuestionPanel.getQuestionPanelContainer();
  }
  
  public GuiEventListener getGuiEventListener() {
	  return iQuestionPanel.getGuiEventListener();
  }



  public JLabel getQuestionTextLabel() {
    return iQuestionTextLabel;
  }

  public JLabel getQuestionDecodeLabel() {
    return iQuestionDecodeLabel;
  }


  /**
   * Hooks implemented by each question type: build the input widget, report the type code (called
   * from the constructor), show one or more responses, and read the current response value.
   */
  public abstract JComponent buildQuestionElement();
  public abstract String   getQuestionType();
  public abstract void setGUIResponse(Object aResponse);
  public abstract void setGUIResponses(List aResponses);
  public abstract Object getResponseValue();

  /**
   * Default control value; subclasses may override it.
   */
  public String getResponseForControl(){
    return "";
  }

  /**
   * Colours the label background with the question's enabled or disabled colour. setOpaque is
   * needed for a JLabel background to be painted. A null colour leaves the label unchanged.
   */
  public void setEditable(boolean aEditable){
	  if(iQuestionTextLabel != null){
		  Color c = aEditable ? getQuestionObj().getEnabledColor() : getQuestionObj().getDisabledColor(); 
		  if(c != null){
			  iQuestionTextLabel.setOpaque(true);
			  iQuestionTextLabel.setBackground(c);
		  }
	  }
  }

  /**
   * Default size hints of 500 by 25 pixels; subclasses may override them.
   */
  public int getPreferredWidth(){
    return 500;
  }
  
  public int getPreferredHeight(){
    return 25;
  }
  
  public void enableUpdateGui(boolean aEnable){
    iEnableUpdateGui=aEnable;
  }  
  
  /**
   * True once any dependent question has been registered through addDependentQuestion.
   */
  public boolean isReloadPanelQuestion() {
    if(iDependecyList.size()>0) return true;
    return false;
  }
  

  
  /**
   * Registering the same code twice replaces the earlier entry, so each code maps to one question
   * at most.
   */
  public void addDependentQuestion(String aCode,UIAbstractQuestionGUI aQGui) {
    iDependecyList.put(aCode,aQGui);
  }  
  
  public Hashtable<String, UIAbstractQuestionGUI> getDependencyList() {
    return iDependecyList;
  }  

  
  /**
   * Reports to the panel that this question now has focus.
   */
  public void focusGained(FocusEvent e) {
	  iQuestionPanel.setQuestionGuiGotFocus(this);
	  if (MainApplication.DEBUG) {
		  LogManager.info( UILoocUpRuntime.LOG_CODE,"UIAbstractQuestionGUI.focusGained -- " + iQuestionObj.getQuestionCode() + " desc="+iQuestionObj.getQuestionText());
	  }
  }
  public void focusLost(FocusEvent e) {
    // Temporary focus losses, such as switching windows, are ignored. Only permanent losses reach
    // the panel.
    if (e.isTemporary()) return;
	  iQuestionPanel.setQuestionGuiLostFocus(this,e);
	  // getOppositeComponent can be null. Calling getClass on null then throws
	  // NullPointerException, and the catch logs that case instead.
	  try {
		  if(XmlUtility.isLogRuntimeEnabled()){
			  XmlUtility.out("fuoco verso="+e.getOppositeComponent().getClass().getName());
		  }
	  } catch (Exception exc) {
		  if(XmlUtility.isLogRuntimeEnabled()){
			  XmlUtility.out("opposite NULLO");
		  }
	  }
  }



  /**
   * Both border methods do nothing while iPanelBorder is null; this class never assigns it.
   */
  public void removeRedBorder() {
    if (iPanelBorder!=null) {
      iPanelBorder.setBorder(null);
      iPanelBorder.invalidate();
      iPanelBorder.repaint();
    }
  }  
  
  public void setRedBorder() {
    if (iPanelBorder!=null) {
      iPanelBorder.setBorder(BorderFactory.createLineBorder(Color.RED,1));
      iPanelBorder.repaint();
    }
  }  
  
  /**
   * Shows the first response image when there is one and returns true. Otherwise it returns false
   * and leaves any current icon in place.
   */
  public boolean setQuestionImage() {
    ImageIcon vRespImage=iQuestionObj.getResponseImageAt(0);
    if(vRespImage!=null) {
      iQuestionImage.setIcon(vRespImage);  
      return true;
    }
    return false;
  }  
  
  public abstract void setFocusOnInputField();
  public abstract void setErrorState(boolean aErrorState);
  
  public void grabFocus() {
    iContainer.grabFocus();
  }  
  
  
  
  public Rectangle getContainerBounds() {
    return iContainer.getBounds();
  }
  
  /**
   * Splits the argument into a two-character type and the remaining parameter, for example "XYabc"
   * into "XY" and "abc". A null argument or one shorter than two characters throws inside
   * substring, which is caught and returns false.
   */
  boolean isLoocupFunctionObject(String aTipoParam){
	  String vTipo  = "";
	  String vParam = "";
   
	  try{
		  vTipo  = aTipoParam.substring(0, 2);
	  }catch(Exception ex){
		  return false;
	  }
	  try{
		  vParam = aTipoParam.substring(2);
	  }catch(Exception ex){
		  return false;
	  }
   
	  return TelbetixUtility.isLoocupFunctionObject(vTipo, vParam);
  }
  
  public void    transeferFocus(){}
  
  /**
   * Loads an image and, for type 'D', scales it down so that its longer side fits
   * DEFAULT_IMAGE_SIDE_LENGTH while keeping the aspect ratio. A blank type with an empty path
   * returns null.
   */
  public static ImageIcon getImageAndResize(String aImagePath, char aImageType){
		if ((aImageType==' ' && StringUtility.isEmpty(aImagePath))) {
			return null;
		}
		ImageIcon vImage=new ImageIcon(aImagePath);
	    int vDefaultSideLength = aImageType=='D'? DEFAULT_IMAGE_SIDE_LENGTH : -1;
	    
	    int vImageHeight=vImage.getIconHeight();
	    int vImageWidth=vImage.getIconWidth();
	    // Worked example for type 'D' with an 800x600 image: the height ratio is 400/600=0.67 and
	    // the width ratio is 400/800=0.5. The width ratio is smaller, so the width becomes 400 and
	    // the height becomes (int)(0.5*600)=300.
	    if(vImageHeight>vDefaultSideLength || vImageWidth > vDefaultSideLength){
	    	double vHeightPercScale= (double)vDefaultSideLength / (double)vImageHeight;
	    	double vWidthPercScale= (double)vDefaultSideLength / (double)vImageWidth;
	    	int vNewHeight = -1;
	    	int vNewWidth = -1;
	    	if(vHeightPercScale<1 || vWidthPercScale<1){
	    		if(vHeightPercScale< vWidthPercScale){
	    			vNewHeight = vDefaultSideLength;
	    			vNewWidth = (int)(vHeightPercScale * (double)vImageWidth);
	    		}else{
	    			vNewWidth = vDefaultSideLength;
	    			vNewHeight = (int)(vWidthPercScale * (double)vImageHeight);
	    		}
	    		
	    		vImage = ImageUtilities.imageResise( vImage, vNewWidth, vNewHeight );
	    	}
	    }
	    return vImage;
  }
  
  
  
  
  /**
   * Same aspect-preserving reduction as getImageAndResize, but the cap comes from the caller and
   * results are cached. A cap of -1 or less returns the image as loaded.
   */
  public static ImageIcon getImageForChooseAndResize(String aImagePath, int vDefaultSideLength){
	  ImageIcon vImage = null;
	  if(iCacheImage == null) {
		  iCacheImage = new Hashtable<String, ImageIcon>();
	  }
	  // The key is the path concatenated with the cap, for example "a.png" with 128 gives
	  // "a.png128". An image that needed no resizing is not cached and is loaded again on each
	  // call.
	  vImage = iCacheImage.get(aImagePath+vDefaultSideLength);
	  if(vImage == null) {
		  vImage=new ImageIcon(aImagePath);
		  if (vDefaultSideLength>-1) {

		    int vImageHeight=vImage.getIconHeight();
		    int vImageWidth=vImage.getIconWidth();
		    // Example with a 512x256 image and a cap of 128: the height ratio is 0.5 and the width
		    // ratio is 0.25, so the result is 128x64.
		    if(vImageHeight>vDefaultSideLength || vImageWidth > vDefaultSideLength){
		    	double vHeightPercScale= (double)vDefaultSideLength / (double)vImageHeight;
		    	double vWidthPercScale= (double)vDefaultSideLength / (double)vImageWidth;
		    	int vNewHeight = -1;
		    	int vNewWidth = -1;
		    	if(vHeightPercScale<1 || vWidthPercScale<1){
		    		if(vHeightPercScale< vWidthPercScale){
		    			vNewHeight = vDefaultSideLength;
		    			vNewWidth = (int)(vHeightPercScale * (double)vImageWidth);
		    		}else{
		    			vNewWidth = vDefaultSideLength;
		    			vNewHeight = (int)(vWidthPercScale * (double)vImageHeight);
		    		}
		    		
		    		vImage = ImageUtilities.imageResise( vImage, vNewWidth, vNewHeight );
		    		// in cache vanno solo le immagini ridimensionate
		    		iCacheImage.put(aImagePath+vDefaultSideLength, vImage);
		    	}
		    }
		  }
	  }
	    
	    
	  return vImage;
}
  
  /**
   * Inverts the question's skip-post-rule flag; each call toggles it.
   */
  public void iUIToggleSkipRule_actionPerformed(ActionEvent e) {
      if (iQuestionObj.getSkipPostRule()) {
        iQuestionObj.setSkipPostRule(false);
      } else {
        iQuestionObj.setSkipPostRule(true);
      }
  }

  /**
   * Note editing for the standard and configured layouts. It follows the same dialog, OK-check and
   * icon-update steps as the inline listener in buildCheckQuestion, but uses a localized title.
   */
  public void iBtnNote_ActionListener(ActionEvent e) {
      String vNota = iQuestionObj.getNota();
      UIG30TextDialog vTextDialog = null;
      if (iQuestionPanel.getQuestionPanelContainer() != null && !(iQuestionPanel.getQuestionPanelContainer() instanceof Frame)) {
    	  vTextDialog = new UIG30TextDialog((Dialog)iQuestionPanel.getQuestionPanelContainer(), 
	  					LangManager.getMessage("LAB.0213"), true, vNota);
      }
      else {
			vTextDialog = new UIG30TextDialog((Frame)iQuestionPanel.getQuestionPanelContainer(), 
			LangManager.getMessage("LAB.0213"), true, vNota);
      }
      if (vTextDialog.iResponseOK) {
    	  vNota = vTextDialog.getText();
	         vTextDialog.dispose();
	         iQuestionObj.setNota(vNota);
	         
		 	 if (StringUtility.isEmptyString(vNota)) {
 	    	     iBtnNote.setIcon(new ImageIcon(IconUtility.getIcon("G30_NOTE_NEW")));
	    	     iBtnNote.setToolTipText(LangManager.getMessage("LAB.0213"));
		 	 } else {
      	    	 iBtnNote.setIcon(new ImageIcon(IconUtility.getIcon("G30_NOTE_EDIT")));
	    	     iBtnNote.setToolTipText(LangManager.getMessage("LAB.0212"));
		 	 }
      }
  }
  
  /**
   * A right click opens a popup menu for the object built from the first two entries of
   * getTipoParOggRisArr and the current response. Any other click builds a function request with
   * that same object in slot 1, decodes it into a GUI event marked as popup-requested, and sends
   * it to the panel's listener. Both paths need the array to have at least two entries.
   */
  public void iQuestionImage_mouseClicked(MouseEvent e) {
	  if (SwingUtilities.isRightMouseButton(e)) {
		  String [] vTPar=iQuestionObj.getTipoParOggRisArr();
		  UIPopupMenu vPopup = null;
		  vPopup = new UIPopupMenu(getWindowContainer(), 
	    		  						   getGuiEventListener(), 
	    		  						   (Component) iQuestionObj.iRuntime.getContainer(), 
	    		  						   MainGuiFrame.getServerSessionID(), 
	    		  						   new Oggetto(vTPar[0], vTPar[1], iQuestionObj.getResponse(), ""));
	      vPopup.show(iQuestionImage, e.getX(), e.getY());
	  } else {
		  
		  String [] vTPar=iQuestionObj.getTipoParOggRisArr();
		  UIFunInputStructure vInpStruct = new UIFunInputStructure();
		  vInpStruct.setCompServFunMetodo("EXD", "*SCO", "");
		  vInpStruct.setOggetto(1, vTPar[0], vTPar[1], iQuestionObj.getResponse());
			
		  GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vInpStruct.toString());
		  vEvt.setPopupRequested(true);
		  iQuestionPanel.getGuiEventListener().guiActionRequested(vEvt);
	  }
	          
  }
  
 
  
  
  /**
   * Returns the pixel width of aText in the given font metrics.
   */
  public int getTextLength(String aText, FontMetrics metrics){
	  
	  return metrics.stringWidth(aText);
  }

  /**
   * Maps the question's getCosaEmettere code to a cap: 'E', 'F' and 'G' give 128, 'H', 'I' and 'L'
   * give 64, and 'P', 'Q' and 'R' give 256. Any other code defaults to 128.
   */
  public int getChooseImageWidth(){
	  int vDefaultSideLength;
	  switch(getQuestionObj().getCosaEmettere()) {
	  case 'E':
	  case 'F':
	  case 'G':
		  vDefaultSideLength = CHOOSE_IMAGE_SIDE_LENGTH_MEDIUM;
		  break;
	  case 'H':
	  case 'I':
	  case 'L':
		  vDefaultSideLength = CHOOSE_IMAGE_SIDE_LENGTH_SMALL;
		  break;
	  case 'P':
	  case 'Q':
	  case 'R':
		  vDefaultSideLength = CHOOSE_IMAGE_SIDE_LENGTH_BIG;
		  break;
	  default:
		  vDefaultSideLength = CHOOSE_IMAGE_SIDE_LENGTH_MEDIUM;
		  break;
	  }
	  return vDefaultSideLength;
  }
  
  /**
   * Returns the pixel width of the widest value label for the given show mode, measured from each
   * value element's Codice and Testo attributes. For example, in mode ' ' a value with Codice "A1"
   * and Testo "Red" is measured as "A1: Red". An unlisted mode measures nothing and leaves the
   * result 0.
   */
  public int getMaxValuesTextLength(FontMetrics metrics, char aShowMode){
	  
	  int vMaxLength = 0;
	  
	  try{
		  for (int i=0; i < getQuestionObj().getValueList().size() ; i++) {
			  int length = 0;
			  Element vValue = getQuestionObj().getValueList().get(i);
			  
			  switch(aShowMode){
			  case ' ':
			  case 'E':
			  case 'H':
			  case 'M':
			  case 'P':
			  	length = metrics.stringWidth(vValue.attributeValue("Codice")+ ": "+vValue.attributeValue("Testo"));
				break;
			case 'D':
			case 'G':
			case 'L':
			case 'O':
			case 'R':
				length = metrics.stringWidth(vValue.attributeValue("Testo"));
				break;
			case 'C':
			case 'F':
			case 'I':
			case 'N':
			case 'Q':
				length = metrics.stringWidth(vValue.attributeValue("Codice"));
				break;
			}
			if(vMaxLength < length) vMaxLength = length;  
		}	  	
	  }catch(Exception exc){
		  LogManager.error(LogManager.LOGGER.G30, exc);
	  }
	  
	  
	  
	  
	  return vMaxLength;
  }
  

  /**
   * Reentrancy guard for enter_actionPerformed. The finally block clears it on every exit,
   * including the early returns.
   */
  boolean discardEnter = false;
  /**
   * Handles Enter. It first checks the object field response; if that check requests a search, it
   * clears the request and stops. Otherwise it runs the form's ENTER processing, and a required
   * action of 10 calls undo when the form's container is a UIG30Module. An UpdateResponseException
   * is printed and ends the handling.
   */
  public void enter_actionPerformed(ActionEvent e) {
	if(discardEnter) return;
    discardEnter = true;
    try {
		this.getQuestionPanel().controlObjectFieldResponse();
	    if(this.getQuestionPanel().getFormPanel().getRuntime().isSearchRequested()){
	    	this.getQuestionPanel().getFormPanel().getRuntime().setSearchRequested(false);
	    	return;
	    }
		G30EditResult vResult = this.getQuestionPanel().getFormPanel().functionENTERPerformed();
		if(vResult.getRequiredAction() == 10){
			if(this.getQuestionPanel().getFormPanel().getContainer() instanceof UIG30Module){
			((UIG30Module)this.getQuestionPanel().getFormPanel().getContainer()).undo();
			}
		}
    } catch (UpdateResponseException ex) {
    	ex.printStackTrace();
    	return;
    }
    finally{
		discardEnter = false;
    }
  }
  
  /**
   * Empty default; subclasses may override it to push the widget value into the runtime.
   */
  public void updateRuntimeResponse(boolean aUpdatePanel) {
  }

}
