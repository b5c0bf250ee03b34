/*
 * Builds and runs the Swing panel for one questionnaire section. The constructor only records
 * collaborators and the section's identity strings, so buildPanel must be called afterwards to
 * create the widgets. For a summary section it shows read-only HTML. Otherwise buildGuiPanel picks
 * a question GUI class for each visible question, restores its stored answer and keys it by
 * question code in iGuiQuestionList. Lookups, focus, paging, validation
 * (controlObjectFieldResponse) and Manage in List row restoring all read that shared list, while
 * focus changes and command buttons are passed on to the owning form panel.
 */
package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.GridBagUtility;
import Telbetix.smec_s.utility.HashVector;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.MultiLineLabel;
import Telbetix.smec_s.utility.TelbeTixObjectCheck;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uiobjectfield.UIObjectField;
import Telbetix.smeui.uiparg30.UIAbstractFormPanel;
import Telbetix.smeui.uiparg30.UIG30Dialog;
import Telbetix.smeui.uiparg30.UIG30Exception;
import Telbetix.smeui.uiparg30.UIG30Module;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uiparg30.UpdateResponseException;
import Telbetix.smeui.uiparg30.test.G30TestUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import org.dom4j.Element;

public class UIQuestionPanel extends JPanel {

	private static final long serialVersionUID 	= 1L;
	/**
	 * Gates the debug log calls in the focus, lookup and validation methods. While it is false
	 * those messages are never built.
	 */
	private static boolean MainApplication_DEBUG 	= false;
	
	/**
	 * Target of setFocusAndScroll. It is kept in a field because the Runnable posted to the event
	 * queue reads it when it runs, not when it is posted.
	 */
	private UIAbstractQuestionGUI iQuestionGui = null;
	/**
	 * Code of the first question given a GUI that is visible, not a work question and not
	 * text-only. setFocusOnFirstQuestionGUI resolves it through getGui. It stays null when no
	 * question qualifies.
	 */
	String iFirstQuestionCode=null;
	
	UIQuestionObject 		iCfgQuestion 		= null;
	Element 			iSezione 		= null;
	/**
	 * These four strings are copied from the section object by the constructor. A summary section
	 * sets only iSezioneTesto, to "Riepilogo", and leaves the rest null.
	 */
	String 				iSezioneTipo 		= null;
	String 				iSezioneParametro 	= null;
	String 				iSezioneCodice 		= null;
	String 				iSezioneTesto 		= null;
	
	/**
	 * GUIs of the visible, non-work questions, stored by question code and also read by index.
	 * buildGuiPanel fills it. It stays null for summary sections and for sections without
	 * questions.
	 */
	HashVector iGuiQuestionList = null;

	/**
	 * Layout of iPanelQuestion, which receives the separators and the trailing filler label added
	 * in buildGuiPanel.
	 */
	GridBagLayout iGBLayout = new GridBagLayout();
	
	UIAbstractFormPanel iFormPanel = null;
	public JPanel   iPanelQuestion = null;
	public JScrollPane iScrollPaneQuestion = null;
	
	public JPanel   iPanelFixedInfo =  null;
	public JLabel iLabelMandatory = null;
	public JLabel iLabelMultiple = null;
	public JLabel iLabelNonCtrl=null;
	public JEditorPane iPaneRiepilogo = null;
	
	public UILoocUpRuntime iRuntime = null;
	UISectionObject iSectionObject = null;
	
	/**
	 * Window passed in by the creator and handed back unchanged by getQuestionPanelContainer.
	 */
	Window iContainer = null;
	
	private GuiEventListener iGuiListener = null;
	
	/**
	 * Filled only by setFocusOnFirstQuestionGUI, so getFirstQuestionGUI returns null before that
	 * call.
	 */
	UIAbstractQuestionGUI iFirstQstGui=null;
	
	/** Codice della domanda di tipo Manage in List di cui e' memorizzata la riga selezionata */
	private String iManageInListCfgQstCode;
	
	/** Riga selezionata memorizzata per la domanda di tipo Manage in List */
	private int iManageInListCfgRowSel;
	
	/**
	 * Stores collaborators and section data but creates no components. Callers must follow it with
	 * buildPanel.
	 */
	public UIQuestionPanel(Window aContainer, 
							GuiEventListener aGuiListener,
			                UIAbstractFormPanel aFormPanel, 
			                UISectionObject aSectionObject, 
			                UILoocUpRuntime aRuntime) throws UIG30Exception {
		
		super(new BorderLayout());
		
		iContainer = aContainer;
		iGuiListener = aGuiListener;
		// With no listener given, events fall back to the main application frame.
		if (iGuiListener==null)
			iGuiListener = MainGuiFrame.getFramePrincipale();

		iFormPanel = aFormPanel;
	
		iSectionObject = aSectionObject;
		
		
		iRuntime = aRuntime;
		// A null section object leaves every section string null, and buildPanel then returns
		// without building anything.
		if (iSectionObject!=null) {
			if (iSectionObject.isRiepilogo()) {
				iSezioneTesto = "Riepilogo";
			} else {
				iSezioneTipo = iSectionObject.getTipo();
				iSezioneParametro = iSectionObject.getParametro();
				iSezioneCodice = iSectionObject.getCodice();
				iSezioneTesto = iSectionObject.getTesto();
			}
		}
	}
	
	/**
	 * Creates the container widgets first (jbInit or jbinitRiepilogo) and then fills them. An
	 * exception during creation is logged and swallowed, so the filling step that follows still
	 * runs.
	 */
	public void buildPanel() {
		
		if (iSectionObject==null)
			return;
		
		try {
			if (iSectionObject.isRiepilogo()) {
				jbinitRiepilogo();
			} else {
				jbInit();
			}
		} catch (Exception e) {
			LogManager.error(LogManager.LOGGER.G30,e);
		}
		
		// The pane is made read-only and given an HTML content type with the application encoding
		// before setText. That order makes the summary markup render as HTML rather than plain
		// text.
		if (iSectionObject.isRiepilogo()) {
			iPaneRiepilogo.setEditable(false);
			iPaneRiepilogo.setContentType("text/html; charset="+MainApplication.ENCODING);
			iPaneRiepilogo.setText(iSectionObject.iHTMLRiepilogo);
			
			if (XmlUtility.isLogRuntimeEnabled())
				LogManager.info(UILoocUpRuntime.LOG_CODE,"testo impostato = "+iSectionObject.iHTMLRiepilogo);
			
		} else {
			buildGuiPanel();
		}
	    
	    // Inside a UIG30Dialog the panel becomes a focus cycle root, so Tab traversal cycles among
	    // the question fields instead of leaving the panel.
	    if (!iSectionObject.isRiepilogo() && iFormPanel.getContainer()!=null) {
	    	if (iFormPanel.getContainer() instanceof UIG30Dialog) {
	    		setFocusCycleRoot(true);
	    	}
	    }
	   
	    
		boolean vFoundError = false;
		
		// Each arrow click or wheel step then scrolls 10 pixels in either direction, for question
		// grids and summaries alike.
		if (iScrollPaneQuestion!=null) {
			iScrollPaneQuestion.getVerticalScrollBar().setUnitIncrement(10);
			iScrollPaneQuestion.getHorizontalScrollBar().setUnitIncrement(10);
		}
	}
	
	public Window getQuestionPanelContainer()
	{
		return this.iContainer;
	}
	
	public GuiEventListener getGuiEventListener()
	{
		return iGuiListener;
	}
	/**
	 * Inizializza i componenti del pannello che contengono le domande.
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception
	{
		// Builds the question area: a double-buffered panel on the shared GridBagLayout with an
		// etched border, placed in a scroll pane in the CENTER region.
		iPanelQuestion = new JPanel(true);
		iPanelQuestion.setLayout(iGBLayout);
		
		// The presentation code picks the legend icons below: any value except 11 uses the
		// coloured variants.
		int vFormType = iRuntime.getFormPresentation();
		iPanelQuestion.setBorder(BorderFactory.createEtchedBorder());

		iScrollPaneQuestion = new JScrollPane();
		iScrollPaneQuestion.getViewport().add(iPanelQuestion);
		
		add(iScrollPaneQuestion,BorderLayout.CENTER);
		
		JPanel vTopPanel = null;
		
		// The NORTH panel is created lazily. It holds a test-mode banner at its top and the
		// section's extended pre-description in its centre, and is added only if one of them
		// exists.
		if (iRuntime!=null && G30TestUtility.isTestMode()) {
			vTopPanel = new JPanel(new BorderLayout());
			JLabel vInfoLabel = new JLabel("Modalità di test - test mode");
			vInfoLabel.setBackground(Color.yellow);
			vTopPanel.add(vInfoLabel,BorderLayout.NORTH);
		}
		
		String vExtDesc = iSectionObject.getDescriptionExtendedPre();
		if (vExtDesc!=null) {
			if (vTopPanel==null)
				vTopPanel = new JPanel(new BorderLayout());
			
			MultiLineLabel vDescExtPre = new MultiLineLabel(vExtDesc);
			vTopPanel.add(vDescExtPre,BorderLayout.CENTER);
		}
		
		if (vTopPanel!=null)
			add(vTopPanel,BorderLayout.NORTH);
		
		// isPanelWithInfoVisible returns false, so this legend of question markers is not built
		// and the legend labels stay null.
		if (isPanelWithInfoVisible()) {
			
			iPanelFixedInfo = new	JPanel(new GridBagLayout());
			iLabelMandatory  = 	new JLabel(LangManager.getMessage("LAB.0115"));
			
			if (vFormType!=11)
				iLabelMandatory.setIcon(new ImageIcon(IconUtility.getIcon("G30_QUESTMANDATORY_COLOR")));
			else
				iLabelMandatory.setIcon(new ImageIcon(IconUtility.getIcon("G30_QUESTMANDATORY")));
			
			GridBagUtility.addGui(iPanelFixedInfo, iLabelMandatory,         -1,-1,  	1,1,    		1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.EAST, new Insets(1,1,1,1));
			
			iLabelMultiple  = 	new JLabel(LangManager.getMessage("LAB.0116"));
			
			if (vFormType!=11)
				iLabelMultiple .setIcon(new ImageIcon(IconUtility.getIcon("G30_QUESTMULTIPLE_COLOR")));
			else
				iLabelMultiple .setIcon(new ImageIcon(IconUtility.getIcon("G30_QUESTMULTIPLE")));
			
			GridBagUtility.addGui(iPanelFixedInfo, iLabelMultiple,-1,-1,         1,1,    		0.0,1.0, GridBagConstraints.NONE, GridBagConstraints.EAST, new Insets(1,1,1,1));
			
			iLabelNonCtrl  =  new JLabel(LangManager.getMessage("LAB.0117"));
			
			if (vFormType!=11)
				iLabelNonCtrl .setIcon(new ImageIcon(IconUtility.getIcon("G30_QUESTNONCTRL_COLOR")));
			else
				iLabelNonCtrl .setIcon(new ImageIcon(IconUtility.getIcon("G30_QUESTNONCTRL")));
			
			GridBagUtility.addGui(iPanelFixedInfo, iLabelNonCtrl,-1,-1,         1,1,    		0.0,1.0, GridBagConstraints.NONE, GridBagConstraints.EAST, new Insets(1,1,1,1));
			// The fourth legend entry exists only for the coloured icon set.
			if (vFormType!=11) {
				JLabel vLabelObbNonCtrl  =  new JLabel(LangManager.getMessage("LAB.0118"));
				vLabelObbNonCtrl .setIcon(new ImageIcon(IconUtility.getIcon("G30_QUESTMANDATORY_NONCTRL_COLOR")));
				GridBagUtility.addGui(iPanelFixedInfo, vLabelObbNonCtrl,-1,-1,         1,1,    		0.0,1.0, GridBagConstraints.NONE, GridBagConstraints.EAST, new Insets(1,1,1,1));
			}
			
			
			add(iPanelFixedInfo, BorderLayout.SOUTH);
			iPanelFixedInfo.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		
		// The extended post-description goes into the SOUTH region. BorderLayout keeps one
		// component per region, so if the legend panel were present this label would take its
		// place there.
		vExtDesc = iSectionObject.getDescriptionExtendedPos();
		if (vExtDesc!=null) {
			MultiLineLabel vDescExtPre = new MultiLineLabel(vExtDesc);
			add(vDescExtPre,BorderLayout.SOUTH);
		}
		 
		
	}
	
	/**
	 * Constant switch for the legend panel built in jbInit.
	 */
	private boolean isPanelWithInfoVisible() { 
		
		return false;
	}
	
	/**
	 * Inizializza i componenti del pannello che contengono il riepilogo
	 * 
	 * @throws Exception
	 */
	private void jbinitRiepilogo() throws Exception
	{
		// The summary pane is held by iScrollPaneQuestion, so buildPanel's scroll increments and
		// pageUp/pageDown also work on summaries.
		iPaneRiepilogo = new JEditorPane();
		iScrollPaneQuestion = new JScrollPane();
		iScrollPaneQuestion.getViewport().add(iPaneRiepilogo);
		
		
		add(iScrollPaneQuestion, BorderLayout.CENTER);
		
	}

	/**
	 * Costruisce la GUI della sezione.
	 * 
	 */
	protected void buildGuiPanel()
	{
		// With no questions, a placeholder is drawn instead and iGuiQuestionList stays null, so
		// later lookups through it return null or find nothing.
		if (iSectionObject.getQuestionsCount()==0) {
			buildGuiPanelNoQuestion();
			return;
		}

		iGuiQuestionList = new HashVector();

		int vQstCount = 0;
		//vFlags[0] ---> regole
		//vFlags[1] ---> note
		//vFlags[2] ---> note non controllate
		boolean vFlags[] = iSectionObject.isRulesNotesNonCtrlEnabled();
		
		// Positional layout is used only for presentation 12 when field positions are defined and
		// the layout is not vertical. In that mode questions are placed with buildG30Question by
		// visible index and get no separators.
		boolean vUsePosFiledsIfDefined = false;
		if (iRuntime.getFormPresentation()==12) {
			vUsePosFiledsIfDefined = (iRuntime.isPosFieldsDefined() && !iRuntime.isDisposizioneDomandeVerticale());
		}
		
		boolean vIsFirstBuildedQuestion = true;
		// Work questions and invisible questions get no GUI and no visible index, and are never
		// put in iGuiQuestionList.
		for (int i = 0; i < iSectionObject.getQuestionsCount(); i++) {
			
			UIQuestionObject vQuestionObj 		= iSectionObject.getQuestionAt(i);			
			String vTipoParametro = null;

			UIAbstractQuestionGUI vQuestionGui = null;

			if (vQuestionObj.isWorkQuestion() == false && vQuestionObj.isVisible()) {
				
				// The visible index comes from vQstCount, which advances only after a question is
				// built in positional mode.
				vQuestionObj.setQstVisibleIndex(vQstCount);

				boolean vIsConfigured = false;
				// Only unconfigured questions read the response object's parameter type. That
				// value is compared with "V2SI/NO" to detect yes/no questions.
				if (vQuestionObj instanceof UICfgQuestionObject) {
					vIsConfigured = true;
				} else {
					vTipoParametro = vQuestionObj.getTipoParametroOggettoRisposta();
				}

				// These flags decide how stored answers are pushed into the GUI at the end of the
				// loop. Manage in List GUIs get none. Single configured, add-to-list and combo or
				// check GUIs built for multiple questions get the whole response list.
				boolean vSetResponse = true;
				boolean vSetMultipleResponses = false;

				int vTipoConfig = vQuestionObj.getTipoConfigurazione();
		         
				// CONFIG_FUN is checked before the configured branch. Without dialog configuration
				// it produces no GUI, so the question is skipped and left out of the list.
				if (vTipoConfig==UIQuestionObject.CONFIG_FUN) {
					
					if (vQuestionObj.isConfiguredInDialog()) {
						vQuestionGui = new UICfgTextQuestionGUI(this, vQuestionObj);
					}
					
				} else if (vIsConfigured) {
					
					// For configured questions the checks run in the order Manage in List, Choose
					// in List, single. Anything else is handled as Manage in List.
					if (vQuestionObj.isManageInList()) {
						vQuestionGui = new UIManageInListCfgQuestionGUI(this, vQuestionObj);
						vSetResponse = false;
					}
					else if (vQuestionObj.isChooseInList()) {
						vQuestionGui = new UIChooseInListCfgQuestionGUI(this, vQuestionObj);
					}
					else if (vQuestionObj.isQuestionSingle()) {
						vQuestionGui = new UISingleCfgQuestionGUI(this, (UICfgQuestionObject)vQuestionObj);
						vSetMultipleResponses = true;
					} else {
						// caso di default: gestione come Manage in List
						vQuestionGui = new UIManageInListCfgQuestionGUI(this, vQuestionObj);
						vSetResponse = false;
					}
					
				} else if (StringUtility.equals("V2SI/NO",vTipoParametro) && vQuestionObj.isNonControllato()==false) {
					
					// domande si/no
					vQuestionObj.setMultipla(false);
					// A controlled yes/no question is forced to a single response before its
					// boolean GUI is built. A non-controlled one falls through to the later
					// branches.
					vQuestionGui = new UIBooleanQuestionGUI(this, vQuestionObj);
					
				} else if (vQuestionObj.isAddToList() || vQuestionObj.isManageInList()) {
					
					// The question XML must have a Proprieta child, because dom4j's element
					// returns null when it is missing. The attribute is written into the
					// question's own XML before the add-to-list GUI is built.
					vQuestionObj.getXmlQuestion().element("Proprieta").addAttribute("TACFDD","04");
					vQuestionGui = new UIAddToListQuestionGUI(this, vQuestionObj);
					vSetMultipleResponses = true;
				// verifico le question gui di tipo combo
				} else if (vQuestionObj.hasValues() && vQuestionObj.isNonControllato() == false) {

					// Only controlled questions with a value list reach this point. The
					// compilation type and the value count choose between a combo and a check
					// list.
					int vCountValues = vQuestionObj.countValues();

					// costruisco le questionGui in base al tipo compilazione

					boolean vUseCheck = false;
					boolean vUseList = false;

					// Types '1' to '4' and 'Z' force checkboxes, 'A' and 'B' force a list, and any
					// other type is decided by the value count alone.
					switch (vQuestionObj.getTipoCompilazione()) {
					case '1':
					case '2':
					case '3':
					case '4':
					case 'Z':
						vUseCheck = true;
						break;
					case 'A':
					case 'B':
						vUseList = true;
						break;
					default:
					}

					vSetMultipleResponses = vQuestionObj.isMultipla();
					
					// A combo is used when there are no values, a list is forced, more than five
					// values come without forced checkboxes, or positions are defined. Examples: 6
					// values with type 'X' give a combo, 6 values with type '1' give checks, and 3
					// values with type 'A' give a combo.
					if (vCountValues == 0
							|| vUseList
							|| (vCountValues > 5 && vUseCheck == false) || vQuestionObj.iRuntime.isPosFieldsDefined()) {
					
						//combo
						vQuestionGui = new UIComboQuestionGUI(this, vQuestionObj);
					} else {
						
						//check list
						if (vQuestionObj.isChooseByImage()) {
							
							vQuestionGui = new UIChooseByImageQuestionGUI(this, vQuestionObj);
							
						} else {
							vQuestionGui = new UICheckQuestionGUI(this, vQuestionObj);
						}
					}
				} else {
					
					//campi di testo free
					if (vQuestionObj.isMultiRowEditing()) {
						// Free-text answers use a text GUI for multi-row editing and an object
						// field otherwise. controlObjectFieldResponse tells them apart later
						// through getQuestionType.
						vQuestionGui = new UITextFieldGUI(this, vQuestionObj);
					}
					else {
						vQuestionGui = new UIObjectQuestionGUI(this, vQuestionObj);
					}
				}
				
				if (vQuestionGui != null) {
					if (!vQuestionObj.isWorkQuestion()) {
					
						// A question is editable only if the runtime, the section and the question
						// all allow editing.
						boolean vEditable = iRuntime.isEditable() && iSectionObject.isEditable() && vQuestionObj.isEditable();
						vQuestionGui.setEditable( vEditable );
						
						if (vUsePosFiledsIfDefined)	{
							vQuestionGui.buildG30Question(vQstCount);
							vQstCount++;
						}
						else {
							
							// Separator rules: none before the first built question or before a
							// configured one. A question with an extended pre-description gets one
							// only when the previous question is unconfigured. Otherwise one is
							// added when the previous question is unconfigured and has a
							// post-description, or when either question is a note handled as a
							// question.
							if (vIsFirstBuildedQuestion) {
								vIsFirstBuildedQuestion = false;
							} else {
								if (vQuestionObj.isConfigured()) {
									// nessun separatore prima di una domanda configurata
								} else {
									if (vQuestionObj.isDescriptionExtendedEnabled() && vQuestionObj.getDescriptionExtendedPre()!=null){
										int vCurrQstPos = iGuiQuestionList.size();
										// The last entry in the list is read as the previous GUI.
										// The list is not empty here, because a GUI is put into it
										// each time the first-question flag is cleared.
										UIAbstractQuestionGUI vPrevGui  = (UIAbstractQuestionGUI)iGuiQuestionList.elementAt(vCurrQstPos-1);
										if (vPrevGui.getQuestionObj().isConfigured()==false) {
											JSeparator vSeparator = new JSeparator(JSeparator.HORIZONTAL);
											GridBagUtility.addGui(iPanelQuestion, vSeparator, 0,-1, 0,1,    0.0,0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0,1,0,1));
										}
									} else {
										
										boolean vCurrIsNotaGestitaComeDomanda = vQuestionGui.getQuestionObj().isNotaGestitaComeDomanda();
										
										int vCurrQstPos = iGuiQuestionList.size();
										UIAbstractQuestionGUI vPrevGui  = (UIAbstractQuestionGUI)iGuiQuestionList.elementAt(vCurrQstPos-1);
										if (vPrevGui.getQuestionObj().isConfigured()==false) {
											if (vPrevGui.getQuestionObj().isDescriptionExtendedEnabled() && vPrevGui.getQuestionObj().getDescriptionExtendedPos()!=null
													|| vCurrIsNotaGestitaComeDomanda
													|| vPrevGui.getQuestionObj().isNotaGestitaComeDomanda()
													){
												JSeparator vSeparator = new JSeparator(JSeparator.HORIZONTAL);
												GridBagUtility.addGui(iPanelQuestion, vSeparator, 0,-1, 0,1,    0.0,0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0,1,0,1));
											}
										}
										
									}
								}
							}
							// Passes the section's rules, notes and non-controlled-notes flags, in
							// that order.
							vQuestionGui.buildQuestion(vFlags[0], vFlags[1],vFlags[2]);
						}

						
						// Recorded only once, and text-only questions are skipped, so the
						// first-focus target is a question with input.
						if (iFirstQuestionCode==null  && vQuestionObj.isVisible() && !vQuestionObj.isWorkQuestion() && !vQuestionObj.isOnlyTextQuestion()) {
							iFirstQuestionCode = vQuestionGui.getQuestionObj().getQuestionCode();
						}
					}
					
					
					if (vSetResponse) {
						// se c'è una risposta imposta nella questionGui
						if (vSetMultipleResponses) {
							vQuestionGui.setGUIResponses(vQuestionObj.getResponsesList());
							
						} else if (!"OBJECT".equals(vQuestionGui.getQuestionType())) {
							String vResponse = vQuestionObj.getResponse();
							
							if (vResponse != null) {
								vQuestionGui.setGUIResponse(vResponse);
							} else {
								// A mandatory CHECK question with exactly one value and no answer
								// gets that value preselected. Its Tipo, Parametro, Codice and
								// Testo attributes, defaulting to "", are written to the question
								// object, and the code is shown in the GUI.
								if ("CHECK".equals(vQuestionGui.getQuestionType())) {
									// domanda obbligatoria con un solo valore: lo imposto di default
									if (vQuestionObj.isObbligatoria() && vQuestionObj.getValuesCount() == 1) {
										Element vValue = vQuestionObj.getValueList().get(0);
										vQuestionObj.setResponseAt(vValue.attributeValue("Tipo",""), vValue.attributeValue("Parametro",""), 
												                   vValue.attributeValue("Codice",""), vValue.attributeValue("Testo",""),-1);
										vQuestionGui.setGUIResponse(vValue.attributeValue("Codice",""));
									}
								} else if ("BOOLEAN".equals(vQuestionGui.getQuestionType())) {
									// An unanswered BOOLEAN question is given type V2, parameter
									// SI/NO and a blank code " " in both the model and the GUI.
									vQuestionObj.setResponseAt("V2", "SI/NO", " ", "", -1);
									vQuestionGui.setGUIResponse(" ");
								}
							}
						}
					}
					// Keyed by question code. getGui, getAbstractQuestionGui and
					// removeQuestionRedBorder look GUIs up by this key.
					iGuiQuestionList.put(vQuestionObj.getQuestionCode(),vQuestionGui);
					
				}
			}
		}
		

		// A filler label with weights 1.0 takes up the spare space so the questions stay packed at
		// the top. In positional mode it sits at row getRowCount and spans the screen width;
		// otherwise it takes the next row across 6 columns.
		JLabel vNullLabel = new JLabel("");
		
		if (iRuntime.getFormPresentation()==12
			&& iRuntime.isPosFieldsDefined()
		) {
			GridBagUtility.addGui(iPanelQuestion, vNullLabel,0,iRuntime.getRowCount(), iRuntime.getScreenWidth(),1,    1.0,1.0, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(2,2,2,2));
		} else {
			GridBagUtility.addGui(iPanelQuestion, vNullLabel,0,-1,          6,1,    1.0,1.0, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(2,2,2,2));
		}
	 
	}
	
	/**
	 * A section coded "ZZZZZZ" shows a green completion message and, if SEZCMD is enabled, a
	 * command panel. Any other empty section shows message MSG.0008 in red.
	 */
	private void buildGuiPanelNoQuestion() {
		
		JLabel vLabel = null;
		
		if (StringUtility.equals("ZZZZZZ",iSectionObject.getCodice())) {
			vLabel = new MultiLineLabel("  Compilazione Questionario Terminata  ");
			vLabel.setForeground(new Color(21,170,0));
			Font vFont = new Font("Dialog",Font.BOLD,30);
			vFont = vFont.deriveFont(Font.BOLD);
			vLabel.setFont(vFont);
			// This 12-point bold font is used for the command panel's titled border and for each
			// button label.
			vFont = new Font("Dialog",Font.BOLD,12);
			vFont = vFont.deriveFont(Font.BOLD);
	
			iPanelQuestion.setLayout(new GridBagLayout());
			GridBagUtility.addGui(iPanelQuestion, vLabel,0,0,     1,1,    1.0,1.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(10,50,10,50));
			
			// Each command is added only if its own function code is enabled. It takes row y, with
			// a label in column 0 and a 25x25 icon button in column 1, and y counts the rows
			// added.
			if (iRuntime.isFunctionEnabled("SEZCMD")) {
				
				JPanel vPanel = new JPanel(new BorderLayout());
				GridBagUtility.addGui(iPanelQuestion, vPanel,0,1,   1,1,    1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(10,50,10,50));
				JPanel vButtonPanel = new JPanel();
				vButtonPanel.setPreferredSize(new Dimension(300, 100));
				vButtonPanel.setMinimumSize(new Dimension(300, 100));
				vButtonPanel.setLayout(new GridBagLayout());
				vButtonPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
									   LangManager.getMsgDef("MSG.1139","Azioni comuni:"), 
					                   TitledBorder.DEFAULT_JUSTIFICATION,
		                               TitledBorder.DEFAULT_POSITION, 
		                               vFont)
					                  );
				vPanel.add(vButtonPanel,BorderLayout.CENTER);
				
				JButton vBtn = null;
				
				int y = 0;

				//Riepilogo
				if (iRuntime.isFunctionEnabled("RISCMD")) {
					vLabel = new JLabel(LangManager.getMessage("LAB.0119"));
					vLabel.setFont(vFont);
					GridBagUtility.addGui(vButtonPanel, vLabel,0,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
					
					vBtn = new JButton();
					vBtn.setMinimumSize(new Dimension(25,25));
					vBtn.setMaximumSize(new Dimension(25,25));
					vBtn.setPreferredSize(new Dimension(25,25));
					vBtn.setToolTipText(LangManager.getMessage("LAB.0119")+" (Ctrl+R)");
					vBtn.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Summary action, delegated to the form panel.
							iFormPanel.functionCTRL_RPerformed();
						}
					});  
					
					vBtn.setIcon(new ImageIcon(IconUtility.getIcon("G30_RIEPILOGO")));
					GridBagUtility.addGui(vButtonPanel, vBtn,1,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
					
					y++;
				}
				
				//Salva 
				if (iRuntime.isFunctionEnabled("SAVCMD")) {
					vLabel = new JLabel(LangManager.getMessage("LAB.0012"));
					vLabel.setFont(vFont);
					GridBagUtility.addGui(vButtonPanel, vLabel,0,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
					
					vBtn = new JButton();
					vBtn.setMinimumSize(new Dimension(25,25));
					vBtn.setMaximumSize(new Dimension(25,25));
					vBtn.setPreferredSize(new Dimension(25,25));
					vBtn.setToolTipText(LangManager.getMessage("LAB.0012")+" (F6)");
					vBtn.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// When the runtime container is a UIG30Module, its F6 handler does the
							// save; otherwise the form panel saves directly.
							if (iRuntime.getContainer() instanceof UIG30Module)
								((UIG30Module)iRuntime.getContainer()).functionF6Performed();
							else 
								iFormPanel.functionSavePerformed();
						}
					});
					vBtn.setIcon(new ImageIcon(IconUtility.getIcon("LOOCUP_F06")));
					vBtn.setEnabled(iRuntime.isBtnSaveEnabled());
					GridBagUtility.addGui(vButtonPanel, vBtn,1,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
					
					y++;
				}
				
				//Salva come... 
				if (iRuntime.isFunctionEnabled("SASCMD")) {
					vLabel = new JLabel(LangManager.getMessage("LAB.0013"));
					vLabel.setFont(vFont);
					GridBagUtility.addGui(vButtonPanel, vLabel,0,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
					
					vBtn = new JButton();
					vBtn.setMinimumSize(new Dimension(25,25));
					vBtn.setMaximumSize(new Dimension(25,25));
					vBtn.setPreferredSize(new Dimension(25,25));
					vBtn.setToolTipText(LangManager.getMessage("LAB.0013")+" (F7)");
					vBtn.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Same routing as Save, but through F7 and the form panel's save-as.
							if (iRuntime.getContainer() instanceof UIG30Module)
								((UIG30Module)iRuntime.getContainer()).functionF7Performed();
							else 
								iFormPanel.functionSaveAsPerformed();
						}
					});
					vBtn.setIcon(new ImageIcon(IconUtility.getIcon("LOOCUP_F07")));
					vBtn.setEnabled(iRuntime.isBtnSaveAsEnabled());
					GridBagUtility.addGui(vButtonPanel, vBtn,1,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
					
					y++;
				}
				
				//elimina
				if (iRuntime.isFunctionEnabled("DELCMD")) {
					vLabel = new JLabel(LangManager.getMessage("LAB.0005"));
					vLabel.setFont(vFont);
					GridBagUtility.addGui(vButtonPanel, vLabel,0,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
					
					vBtn = new JButton();
					vBtn.setMinimumSize(new Dimension(25,25));
					vBtn.setMaximumSize(new Dimension(25,25));
					vBtn.setPreferredSize(new Dimension(25,25));
					vBtn.setToolTipText(LangManager.getMessage("LAB.0005")+" (F16)");
					vBtn.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							iFormPanel.functionDeletePerformed();
						}
					});
					vBtn.setIcon(new ImageIcon(IconUtility.getIcon("LOOCUP_F16")));
					vBtn.setEnabled(iRuntime.isBtnSaveAsEnabled());
					GridBagUtility.addGui(vButtonPanel, vBtn,1,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
		
					y++;
				}
				
				//Annulla
				if (iRuntime.isFunctionEnabled("LEACMD")) {
					vLabel = new JLabel(LangManager.getMessage("LAB.0010"));
					vLabel.setFont(vFont);
					GridBagUtility.addGui(vButtonPanel, vLabel,0,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
					
					vBtn = new JButton();
					vBtn.setMinimumSize(new Dimension(25,25));
					vBtn.setMaximumSize(new Dimension(25,25));
					vBtn.setPreferredSize(new Dimension(25,25));
					vBtn.setToolTipText(LangManager.getMessage("LAB.0010")+" (F12)");
					vBtn.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Only a result of 10 from the F12 handler triggers undo(false) on the
							// form panel's container, which is cast to UIG30Module.
							int vResult = iFormPanel.functionF12Performed();
							if (vResult==10) {
								((UIG30Module)iFormPanel.getContainer()).undo(false);
							}  
						}
					});  
					vBtn.setIcon(new ImageIcon(IconUtility.getIcon("LOOCUP_F12")));
					GridBagUtility.addGui(vButtonPanel, vBtn,1,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
					
					y++;
				}
				
				
				//Nuovo
				if (iRuntime.isFunctionEnabled("NEWCMD")) {
					vLabel = new JLabel(LangManager.getMessage("LAB.0029"));
					vLabel.setFont(vFont);
					GridBagUtility.addGui(vButtonPanel, vLabel,0,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
					
					vBtn = new JButton();
					vBtn.setMinimumSize(new Dimension(25,25));
					vBtn.setMaximumSize(new Dimension(25,25));
					vBtn.setPreferredSize(new Dimension(25,25));
					vBtn.setToolTipText(LangManager.getMessage("LAB.0029"));
					vBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
							iFormPanel.startNewCfg();
						}
					});
					vBtn.setIcon(new ImageIcon(IconUtility.getIcon("G30_NEW")));
					GridBagUtility.addGui(vButtonPanel, vBtn,1,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
					
					y++;
				}
				
				//Salva e nuovo
				if (iRuntime.isFunctionEnabled("SANCMD")) {
					vLabel = new JLabel(LangManager.getMessage("LAB.0120"));
					vLabel.setFont(vFont);
					GridBagUtility.addGui(vButtonPanel, vLabel,0,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
					
					vBtn = new JButton();
					vBtn.setMinimumSize(new Dimension(25,25));
					vBtn.setMaximumSize(new Dimension(25,25));
					vBtn.setPreferredSize(new Dimension(25,25));
					vBtn.setToolTipText(LangManager.getMessage("LAB.0120"));
					vBtn.setEnabled(iRuntime.isBtnSaveEnabled());
					vBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
							iFormPanel.saveAndStartNewCfg();
						}
					});
					vBtn.setIcon(new ImageIcon(IconUtility.getIcon("G30_SAVE_AND_NEW")));
					GridBagUtility.addGui(vButtonPanel, vBtn,1,y,1,1,  1.0,1.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5,5,5,5));
					
					y++;
				}

				// The button panel grows by 35 pixels per row plus 20 once that exceeds 100. For
				// example, 3 rows give 125, while 2 rows give 90 and keep the 100-pixel default.
				if ( ((y*35)+20) > 100 ) {
					vButtonPanel.setPreferredSize(new Dimension(300, (y*35)+20  ));
					vButtonPanel.setMinimumSize(new Dimension(300, (y*35)+20  ));
				}
				
			}
			
		} else {

			vLabel = new JLabel(LangManager.getMessage("MSG.0008"));
			vLabel.setForeground(Color.red);
			Font vFont = new Font("Dialog",Font.BOLD,30);
			vFont = vFont.deriveFont(Font.BOLD);
			vLabel.setFont(vFont);
			
			iPanelQuestion.setLayout(new GridBagLayout());
			GridBagUtility.addGui(iPanelQuestion, vLabel,0,0,     1,1,    1.0,1.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(10,50,10,50));
			
		}
		
	}

	public String getSectionCode() {
		return iSezioneCodice;
	}

	public String getSectionTipo() {
		return iSezioneTipo;
	}
	
	public String getSectionName() {
		return iSezioneTesto;
	}

	public String getSectionParametro() {
		return iSezioneParametro;
	}
	
	/**
	 * Looks up the exact code and configured sub-questions, with no fallback to the first
	 * question.
	 */
	public UIAbstractQuestionGUI getAbstractQuestionGui(String aQuestionCode)
	{
		return getAbstractQuestionGui(aQuestionCode,false);
	}
	
	/**
	 * Tries the direct key first, where any exception counts as not found. It then scans the list:
	 * a single configured GUI is asked for its own sub-question GUI, and another configured
	 * question's GUI is returned if its sub-question list holds the code. With aGetFirstIfNotFound
	 * set, a miss returns the first non-work GUI.
	 */
	private UIAbstractQuestionGUI getAbstractQuestionGui(String aQuestionCode, boolean aGetFirstIfNotFound)
	{
		if (aQuestionCode==null) 
			return null;
		
		UIAbstractQuestionGUI vAQGui = null;
		
		try { vAQGui = (UIAbstractQuestionGUI) iGuiQuestionList.get(aQuestionCode); }
		catch(Exception ex) { vAQGui = null; }
		
		/*
		 * Inizio ricerca nelle domande configurate
		 */
		
		if (vAQGui == null && iGuiQuestionList!=null) {
			
			for (int i = 0; i < iGuiQuestionList.size(); i++) {
				vAQGui = (UIAbstractQuestionGUI) iGuiQuestionList.elementAt(i);
				if(vAQGui instanceof UISingleCfgQuestionGUI){
					vAQGui =((UISingleCfgQuestionGUI)vAQGui).getQuestionGui(aQuestionCode);
					if (vAQGui!=null)
					   break;
				}else { 
					if (vAQGui.getQuestionObj().isConfigured()) {
						HashVector vList = ((UICfgQuestionObject)vAQGui.getQuestionObj()).getSubQuestions();
						if (vList!=null && vList.get(aQuestionCode)!=null)
							break;
					}
				}
				// Reset on every pass that finds nothing, so a loop that ends without a break
				// leaves null.
				vAQGui = null;
			}
		}
		
		/*
		 * Fine configured
		 */
		if (aGetFirstIfNotFound==false)
			return vAQGui;
		
		if (vAQGui!=null)
			return vAQGui;
		
		if(iGuiQuestionList!=null) {
			for (int i = 0; i < iGuiQuestionList.size(); i++) {
				vAQGui = (UIAbstractQuestionGUI) iGuiQuestionList.elementAt(i);
				
				if (vAQGui.getQuestionObj().isWorkQuestion())
					vAQGui=null;
				else
					break;
			}
		}
		
		return vAQGui;
	}

	public void setQuestionGuiGotFocus(UIAbstractQuestionGUI aQuestionGUI) {

		if (MainApplication_DEBUG) LogManager.info(UILoocUpRuntime.LOG_CODE,
				"guadagnato fuoco -->" + aQuestionGUI.getQuestionObj().getQuestionText());
		// Focus gains are only relayed. The form panel decides what a focused question means.
		iFormPanel.setQuestionGotFocus(aQuestionGUI);
		
	}

	public void setQuestionGuiLostFocus(UIAbstractQuestionGUI aQuestionGUI, FocusEvent e) {

		if (MainApplication_DEBUG) LogManager.info(UILoocUpRuntime.LOG_CODE,
				"perso fuoco -->" + aQuestionGUI.getQuestionObj().getQuestionText());
		iFormPanel.setQuestionLostFocus(aQuestionGUI,e);
		
	}
	
	/**
	 * Reads the code of the question that last lost focus, as tracked by the form panel.
	 */
	public String getQuestionGuiLostFocus() {
		return iFormPanel.iQuestionCodeLostFocus;
	}

	public void setOppositeComponent(Component aOpposite) {
		
		
		iFormPanel.setOppositeComponent(aOpposite);
		

	}
	
	/**
	 * Moves up one visible page and clamps at the minimum. For example, value 300 with 200 visible
	 * goes to 100, and value 150 goes to 0 when the minimum is 0.
	 */
	public void pageUp()
	{
		if (iScrollPaneQuestion!=null) {
			JScrollBar vBar=null;
			vBar=iScrollPaneQuestion.getVerticalScrollBar();
			int vValue=vBar.getValue();
			if (vValue==vBar.getMinimum())
				return;
			int vVisible=vBar.getVisibleAmount();
			int vNewValue=vValue-vVisible;
			if (vNewValue<vBar.getMinimum())
				vNewValue=vBar.getMinimum();
			vBar.setValue(vNewValue);
		}
	}
	
	/**
	 * Moves down one visible page. JScrollBar's model further caps the value at maximum minus the
	 * visible amount, so the last page stays aligned.
	 */
	public void pageDown()
	{
		if (iScrollPaneQuestion!=null) {
			JScrollBar vBar=null;
			vBar=iScrollPaneQuestion.getVerticalScrollBar();
			int vValue=vBar.getValue();
			
			if (vValue==vBar.getMaximum())
				return;
			int vVisible=vBar.getVisibleAmount();
			int vNewValue=vValue+vVisible;
			if (vNewValue>vBar.getMaximum())
				vNewValue=vBar.getMaximum();
			vBar.setValue(vNewValue);
		}
	}
	
	public void setFocusAndScroll(String aQuestionCode)
	{
		// Falls back to the first non-work question when the code is unknown or sits inside no
		// configured question.
		iQuestionGui = getAbstractQuestionGui(aQuestionCode,true);
		
		if (MainApplication_DEBUG) 
			LogManager.error(LogManager.LOGGER.G30,"UQuestionPanel.setFocusAndScroll("+aQuestionCode+")");
		
		if (iQuestionGui != null) {
			
			if (MainApplication_DEBUG) {
				LogManager.info(UILoocUpRuntime.LOG_CODE,"UIQuestionPanel.setFocusAndScroll("+aQuestionCode+") trovata domanda="+iQuestionGui.getQuestionObj().getQuestionText());
			
				if (XmlUtility.isLogRuntimeEnabled())
					XmlUtility.out("UIQuestionPanel.setFocusAndScroll("+aQuestionCode+") trovata domanda="+iQuestionGui.getQuestionObj().getQuestionText());
			}
			
			// Focus is requested later on the event thread, after the current event finishes. The
			// Runnable reads the iQuestionGui field, so a later call made before it runs changes
			// its target.
			SwingUtilities.invokeLater(new Runnable() {
				   public void run() {
					   iQuestionGui.setFocusOnInputField();
				   }
				});
			
		}


	}
	
	
	public void setFocusOnFirstQuestionGUI() {
		
		if (MainApplication_DEBUG) 
			LogManager.info(UILoocUpRuntime.LOG_CODE,"UIQuestionPanel.setFocusOnFirstQuestionGUI()");
	
		// Resolved with getGui, so only a top-level question stored under iFirstQuestionCode is
		// found. A null code or a null list gives null, and then nothing is focused.
		iFirstQstGui=getGui(iFirstQuestionCode);
		if (iFirstQstGui!=null) {
				SwingUtilities.invokeLater(new Runnable() {
	
				public void run() {
					
					if (XmlUtility.isLogRuntimeEnabled()) {
						XmlUtility.out(">>>>>>>>>>impostato fuoco su domanda ="+iFirstQstGui.getQuestionObj().getQuestionText());
					}
					iFirstQstGui.setFocusOnInputField();
				}
			});
		}
		
		
	}
	
	public void removeQuestionRedBorder(String aQuestionCode) {
		
		UIAbstractQuestionGUI vQuestionGui = null;
		
		// A null code clears the first GUI by index. Any exception, such as from a null or empty
		// list, is swallowed and nothing changes.
		try {
			if (aQuestionCode==null)
				vQuestionGui = (UIAbstractQuestionGUI)iGuiQuestionList.elementAt(0);
			else 
				vQuestionGui = (UIAbstractQuestionGUI)iGuiQuestionList.get(aQuestionCode);
		
			if (vQuestionGui!=null){
				
				if (XmlUtility.isLogRuntimeEnabled())
					XmlUtility.out("removeQuestionRedBorder("+aQuestionCode+")");
			
				vQuestionGui.removeRedBorder();
			}
		} catch(Exception e) {
			
		}
	}
	
	public boolean loadResponsesImages() {
		
		boolean 				vExistImage 	 = false;
		
		if (iGuiQuestionList != null) {

			for (int i = 0; i < iGuiQuestionList.size(); i++) {
				// |= does not short-circuit, so setQuestionImage runs on every GUI even after one
				// has returned true.
				vExistImage |= ((UIAbstractQuestionGUI)iGuiQuestionList.elementAt(i)).setQuestionImage();
			}

		}
		
		return vExistImage;
		
	}

	public UIAbstractFormPanel getFormPanel() {
		
		return iFormPanel;
	}
	
	public UIAbstractQuestionGUI getFirstQuestionGUI() {
		return iFirstQstGui;
	}
	
	public UISectionObject getSectionObject() {
		return iSectionObject;
	}
	
	public UIAbstractQuestionGUI getGui(String aQuestionCode)
	{
		UIAbstractQuestionGUI vGUI = null;
		// Direct key lookup only, with no search of sub-questions. A null list or any lookup error
		// gives null.
		try {vGUI = (UIAbstractQuestionGUI) iGuiQuestionList.get(aQuestionCode);}
		catch(Exception ex) {vGUI = null;}
		
		return vGUI;
	}
			
	/**
	 * Validates the GUIs in list order. The first failing GUI throws UpdateResponseException,
	 * which stops the remaining checks, and the exception carries that GUI. Configured single
	 * questions have only their OBJECT sub-questions checked.
	 */
	public void controlObjectFieldResponse() throws UpdateResponseException {
		
		if (iGuiQuestionList != null) {
			
			for (int i=0; i < iGuiQuestionList.size(); i++) {
				UIAbstractQuestionGUI vQGui = (UIAbstractQuestionGUI)iGuiQuestionList.elementAt(i);
				String vQuestionType = vQGui.getQuestionType();
				
				if (StringUtility.equals(vQuestionType, "OBJECT")) { 
					
					checkObjecFieldResponse((UIObjectQuestionGUI)vQGui);
					
				} else if (StringUtility.equals(vQuestionType, "TEXT_FREE")) {
					
					TelbeTixObjectCheck vCheck = ((UITextFieldGUI) vQGui).checkResponseAndSetValue(false);
					if(vCheck.isValidObject() ==false){
						// Text fields are checked through TelbeTixObjectCheck, and its error
						// message becomes the exception text.
						throw new UpdateResponseException(vCheck.getErrorMessage(), vQGui);
					}
				} else if (StringUtility.equals(vQuestionType, "ADD_LIST")) {
				
					checkObjecFieldResponse((UIAddToListQuestionGUI)vQGui);
					
				} else if (StringUtility.equals(vQuestionType, "CFG_SINGLE")) {
				
					Vector vSubQst=((UISingleCfgQuestionGUI)vQGui).getSubQuestionsGUI();
					for (int j=0;j<vSubQst.size();j++) {
						UIAbstractQuestionGUI vSQGui=(UIAbstractQuestionGUI)vSubQst.elementAt(j);
						if (StringUtility.equals(vSQGui.getQuestionType(), "OBJECT")) { 
							checkObjecFieldResponse((UIObjectQuestionGUI)vSQGui);
						}
					}
				}
			}
		}
	}
		
	/**
	 * When a search is requested, it either stores the typed text directly (table management with
	 * a generic object) or marks the search, sets the focusable question and throws. Otherwise it
	 * resolves the field's object and writes it as the response.
	 */
	private void checkObjecFieldResponse_NEW(UIObjectQuestionGUI aObjectQuestionGui) throws UpdateResponseException {
		
		UIObjectField vField = aObjectQuestionGui.getObjectField();
		UIQuestionObject vQObj = aObjectQuestionGui.getQuestionObj();
		boolean vIsSearchRequested = vField.isSearchRequested();
		if (vIsSearchRequested)
		{
			if (iRuntime.isTableManagement() && aObjectQuestionGui.isGenericObject()) {
				
				String vTextFieldValue = vField.iTextField.getText();
				
				// The character after a leading "+" is dropped. "+ABC" becomes "+BC", "+A" becomes
				// "+", and "+" alone is left unchanged.
				if (vTextFieldValue.startsWith("+")) {
					if(vTextFieldValue.length()>2) {
						vTextFieldValue = "+"+vTextFieldValue.substring(2);
					}else if(vTextFieldValue.length()==2) {
						vTextFieldValue = "+";
					}
				}
				
				// The raw text is stored with type "**" and an empty parameter and description.
				iRuntime.setResponse(vQObj, "**", "", vTextFieldValue, "", false);
				return;
			}
			
			iRuntime.setSearchRequested(true);
			if (iRuntime.isTableManagement()) {
				iFormPanel.setFocusableQuestion(vQObj.getQuestionCode());
			}
			else if (iRuntime.iIsCalledFromDialog) {
				iFormPanel.setFocusableQuestion(vQObj.getQuestionCode());
			}
			throw new UpdateResponseException(true,aObjectQuestionGui);
			
		} 
			
		Oggetto vResponse = vField.getOggetto(true);
		
		if (MainApplication_DEBUG) {
			LogManager.info(UILoocUpRuntime.LOG_CODE,"UIQuestionPanel.controlObjectFieldResponse Object Field:"+
	   		   (aObjectQuestionGui.getQuestionObj().getQuestionText()+ " risposta="+
	   				   			(vResponse!=null?vResponse.getCodice():"NULLA")));
		}
		
		//se ho la response
		if (vResponse!=null) {
			String vDec = null;
			
			try {
				vDec = aObjectQuestionGui.iQuestionTextLabel.getText();
			} catch(Exception exc) {
				vDec = null;
			}
			
			String vValue = vResponse.getCodice();
			
			if (iRuntime.isTableManagement() && (TelbetixUtility.isGenericObject(vResponse) || StringUtility.isEmpty(vResponse.getTipo())) && vValue.startsWith("+")) {
				if(vValue.length()>2) {
					vValue = "+"+vValue.substring(2);
				} else if(vValue.length()==2) {
					vValue = "+";
				}
			}
			
			if (MainApplication_DEBUG) 
				LogManager.info(UILoocUpRuntime.LOG_CODE,"UQuestionPanel.checkObjecFieldResponse "+vQObj.getQuestionCode()+" valore= "+vValue);

			iRuntime.setResponse(vQObj, vResponse.getTipo(), vResponse.getParametro(),vValue, vDec, false);
			
		} else {
			// Questions whose values are not checked accept a missing object. For the others,
			// getOggetto(false) is tried, and a non-empty code raises an error containing the
			// typed text.
			if (aObjectQuestionGui.iQuestionObj.getValueCheckNonControllare()) {
			} else {
				
				vResponse = vField.getOggetto(false);
				
				if (vResponse!=null && StringUtility.isNotEmpty(vResponse.getCodice())) {
					throw new UpdateResponseException(vField.iTextField.getText(), aObjectQuestionGui);	
				}
				
			}	
			
		}
		
	}
		
		
		
	/**
	 * Used for OBJECT questions. A requested search is always recorded in the runtime, and the
	 * question is made focusable in table management or dialog mode. It throws only when the
	 * resolved object has an empty code and is not generic; otherwise the object is written as the
	 * response.
	 */
	private void checkObjecFieldResponse(UIObjectQuestionGUI aObjectQuestionGui) throws UpdateResponseException {
		
		UIObjectField vField = aObjectQuestionGui.getObjectField();
		UIQuestionObject vQObj = aObjectQuestionGui.getQuestionObj();
		boolean vIsSearchRequested = vField.isSearchRequested();
		if (vIsSearchRequested)
		{
			iRuntime.setSearchRequested(true);
			if (iRuntime.isTableManagement()) {
				iFormPanel.setFocusableQuestion(vQObj.getQuestionCode());
			} else if (iRuntime.iIsCalledFromDialog) {
				iFormPanel.setFocusableQuestion(vQObj.getQuestionCode());
			}
		} 
			
		// With a generic object in table management, the typed text is stored as a "**" response
		// and nothing else is validated.
		if (vIsSearchRequested && iRuntime.isTableManagement() && aObjectQuestionGui.isGenericObject()) {
			String vTextFieldValue = vField.iTextField.getText();
			if (vTextFieldValue.startsWith("+")) {
				if(vTextFieldValue.length()>2) {
					vTextFieldValue = "+"+vTextFieldValue.substring(2);
				}else if(vTextFieldValue.length()==2) {
					vTextFieldValue = "+";
				}
			}
			iRuntime.setResponse(vQObj, "**", "", vTextFieldValue, "", false);
			return;
		}	
			
		Oggetto vResponse = vField.getOggetto(true);
		
		if (MainApplication_DEBUG) {
			
			if (vResponse!=null)
				LogManager.info(UILoocUpRuntime.LOG_CODE,"UIQuestionPanel.controlObjectFieldResponse Object Field:"+
					(aObjectQuestionGui.getQuestionObj().getQuestionText()+ " risposta="+
		   				   			(vResponse.getCodice())));
			else
				LogManager.info(UILoocUpRuntime.LOG_CODE,"UIQuestionPanel.controlObjectFieldResponse Object Field:"+
		   						(aObjectQuestionGui.getQuestionObj().getQuestionText()+ " risposta= NULLA"));
		}
		
		//se ho la response
		if (vResponse!=null) {
			String vCodice = vResponse.getCodice();
			// A search that resolves to a non-generic object with an empty code is reported with
			// the search-style exception.
			if (vIsSearchRequested && StringUtility.isEmpty(vCodice)
					&& TelbetixUtility.isGenericObject(vResponse)==false
					) {
				throw new UpdateResponseException(true, aObjectQuestionGui);
			}
		} else {
			// With no object: unchecked questions pass unchanged. Checked ones fail only if
			// getOggetto(false) gives a non-empty code, and that failure message shows the field's
			// raw text.
			if (aObjectQuestionGui.iQuestionObj.getValueCheckNonControllare()) {
				return;
			} else {
				
				vResponse = vField.getOggetto(false);
				
				if (vResponse!=null && StringUtility.isNotEmpty(vResponse.getCodice())) {
					throw new UpdateResponseException(vField.iTextField.getText(), aObjectQuestionGui);	
				}
				
				return;
			}	
		}
		
		// The description written with the response is the question label's text, or null if it
		// cannot be read.
		String vDec = null;
		try {
			vDec = aObjectQuestionGui.iQuestionTextLabel.getText();
		} catch(Exception exc) {
			vDec = null;
		}
		
		String vValue = vResponse.getCodice();
		
		// Normalised only in table management, for generic objects or objects with an empty type.
		// For example, "+1234" becomes "+234".
		if (iRuntime.isTableManagement() && (TelbetixUtility.isGenericObject(vResponse) || StringUtility.isEmpty(vResponse.getTipo())) && vValue.startsWith("+")) {
			if(vValue.length()>2) {
				vValue = "+"+vValue.substring(2);
			} else if(vValue.length()==2) {
				vValue = "+";
			}
		}
		
		if (MainApplication_DEBUG) 
			 LogManager.info(UILoocUpRuntime.LOG_CODE,"UQuestionPanel.checkObjecFieldResponse "+vQObj.getQuestionCode()+" valore= "+vValue);
		
		iRuntime.setResponse(vQObj, vResponse.getTipo(), vResponse.getParametro(),
		   					 vValue, vDec, false);
	}
	
	
	/**
	 * An add-to-list field passes when it is absent, when no search is requested, or when it holds
	 * a generic object. Only a requested search on a non-generic object throws.
	 */
	private void checkObjecFieldResponse(UIAddToListQuestionGUI aAddToListQuestionGui) throws UpdateResponseException {
		
		UIObjectField vField = aAddToListQuestionGui.getObjectField();
		
		if (vField==null)
			return;
		
		boolean vIsSearchRequested = vField.isSearchRequested();
		
		if (vIsSearchRequested) {
			if (aAddToListQuestionGui.isGenericObject()) {
				return;
			}
		} else 
			return;
		
		throw new UpdateResponseException(true, aAddToListQuestionGui);
	}
	
	public HashVector getGuiQuestionList() {
		return iGuiQuestionList;
	}

	public void setEnabledInputFields(boolean enabled) {
		
		// Applies the same flag to every top-level GUI. The runtime, section and question
		// editability combined in buildGuiPanel is not taken into account.
		for (int i=0; i<iGuiQuestionList.size();i++) {
			
			((UIAbstractQuestionGUI)iGuiQuestionList.elementAt(i)).setEditable(enabled);
			
		}
		
	}
	
	/**
	 * Memorizza il codice della domanda di tipo Manage in List e la riga selezionata
	 * @param aQstCode
	 * @param aRowSel
	 */
	public void setManageInListCfgRowSel(String aQstCode, int aRowSel) {
		
		// Only stored. setManageInListCfgRowSel() applies it later.
		iManageInListCfgQstCode = aQstCode;
		iManageInListCfgRowSel = aRowSel;
	}

	/**
	 * @return the iManageInListCfgRowSel
	 */
	public int getManageInListCfgRowSel() {
		return iManageInListCfgRowSel;
	}

	/**
	 * @return the iManageInListCfgQstCode
	 */
	public String getManageInListCfgQstCode() {
		return iManageInListCfgQstCode;
	}
	
	
	public void setManageInListCfgRowSel() {
		
		// reimposta la riga memorizzata sulla domanda di tipo Manage in List
		
		if (iManageInListCfgQstCode == null)
			return;
		
		UIAbstractQuestionGUI qGUI = null;
		// The stored row is applied to every GUI whose code matches the stored code ignoring case,
		// and only when the row is 0 or more. The matching GUI is cast to
		// UIManageInListCfgQuestionGUI.
		for (int i=0; i<iGuiQuestionList.size(); i++) {
			qGUI = (UIAbstractQuestionGUI)iGuiQuestionList.elementAt(i);

			if (iManageInListCfgRowSel>=0 && iManageInListCfgQstCode.equalsIgnoreCase(qGUI.getQuestionObj().getQuestionCode())) {
				((UIManageInListCfgQuestionGUI)qGUI).setSelectedRow(iManageInListCfgRowSel);
			}
		}
		
	}

}
