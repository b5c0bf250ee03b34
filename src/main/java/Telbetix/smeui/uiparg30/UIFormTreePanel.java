/*
 * Drives a section-by-section questionnaire form in Swing. A split pane shows a tree of sections
 * on the left, built from the runtime's XML tree, and on the right a header label plus a
 * UIQuestionPanel for the current section. Each method that changes the displayed section
 * (notification for tree clicks, the next and previous actions, autocompletion and refresh) gets
 * the section from the runtime and builds a new question panel. It then swaps that panel into
 * iPanelSection, rebuilds the tree panel when one exists and selects the tree row given by
 * getVisibleSectionCount. The shared flag iTreeSelectionListenerEnabled lets code move the tree
 * selection without notification starting a second section change. The other toolbar functions,
 * added by addToolBarButtons according to runtime settings, run rule, duplicate and response
 * tools, and several of them pass the XML they produce to the main frame's loadModuleFromXML.
 */
package Telbetix.smeui.uiparg30;

import Telbetix.djava.cfwebexec.CfWebRuntimeException;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.BrowserLauncher;
import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SwingWorker;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiparg30.guiPanel.UIAbstractQuestionGUI;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionPanel;
import Telbetix.smeui.uiparg30.guiPanel.UISectionObject;
import Telbetix.smeui.uiparg30.uiruleinfo.UITableModelRuleInfo;
import Telbetix.smeui.uitree.UITreePanel;
import Telbetix.smeui.uitree.event.SelectionEvent;
import Telbetix.smeui.uitree.event.SelectionEventListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.dom4j.Element;
import org.dom4j.io.XMLWriter;

public class UIFormTreePanel extends UIAbstractFormPanel implements SelectionEventListener {

    private static final long serialVersionUID = 1L;

    /**
     * Passed unchanged as the fifth argument to every UITreePanel this class creates, so all
     * rebuilt trees are configured the same way as the first one.
     */
    String TREE_PROPERTY = "A01";

    boolean TREE_ADD_DEFAULT_LISTENER = false;

    boolean iSelectionChangedEnabled = true;

    /**
     * Holds iPanelLeft on the left and iPanelSection on the right. The constructor sets the
     * divider as a proportion, and 0.0 collapses the tree side.
     */
    JSplitPane iSplitPane = new JSplitPane();

    BorderLayout borderLayout1 = new BorderLayout();

    /**
     * Left side of the split. The tree panel, or the fallback warning label, is added with index 0
     * and no constraint, which BorderLayout places in CENTER, while jLabel1 stays NORTH.
     */
    JPanel iPanelLeft = new JPanel();

    BorderLayout borderLayout2 = new BorderLayout();

    /**
     * Right side of the split: iLabelSectionName in NORTH and the current iQuestionPanel in
     * CENTER. The CENTER panel is removed and replaced on every section change.
     */
    JPanel iPanelSection = new JPanel();

    BorderLayout borderLayout3 = new BorderLayout();

    JLabel jLabel1 = new JLabel();

    /**
     * Shows the extended description and icon of the section currently displayed. Every section
     * switch resets both, then invalidates and repaints the label.
     */
    JLabel iLabelSectionName = new JLabel();

    /**
     * Stays null when the tree could not be created in jbInit. Every later rebuild is guarded by a
     * null check, so a failed first build means the form runs without a tree from then on.
     */
    UITreePanel iTreePanel = null;

    /**
     * When false, notification returns at once. Navigation methods clear it before they rebuild or
     * reselect the tree and set it back to true afterwards.
     */
    private boolean iTreeSelectionListenerEnabled = true;

    JButton iBtnTranslateRules2 = new JButton();

    /**
     * These four actions are created only in addToolBarButtons. The two exec-history ones exist
     * only when the runtime has rules, so they stay null otherwise.
     */
    private ActionBtnExecHistory iActionBtnClearExecHistory;
    private ActionBtnMatrixExecHistory iActionBtnMatrixExecHistory;
    private ActionBtnNextSection iActionBtnNextSection;
    private ActionBtnPrevSection iActionBtnPrevSection;

    /**
     * Builds the layout through jbInit, then sizes the split pane according to whether the runtime
     * wants the section tree shown.
     */
    public UIFormTreePanel(MainGuiFrame aMainFrame, UILoocUpRuntime aRuntime, Window aParentFrame) {
        super (aMainFrame, aRuntime, aParentFrame);
        // A failure in jbInit is logged and construction goes on, so the panel can exist with only
        // part of its layout.
        try {
            jbInit();
        } catch (Exception e) {
        		LogManager.error(LogManager.LOGGER.G30, e);
        }

        // A proportional location of 0.25 gives a quarter of the width to the tree side. 0.0
        // pushes the divider fully left, hiding the tree without removing it.
        if (iRuntime.showSectionTree()) {
            iSplitPane.setDividerLocation(0.25);
        } else {
            iSplitPane.setDividerLocation(0.0);
        }
    }

    /**
     * Adds nothing unless the runtime enables the "TB" function. Inside that block, rule tools are
     * added only when the runtime has rules. The duplicate check is added only for response type
     * 0, and the two XML dumps only in DEBUG. Each button forwards to one of the functionCTRL_*
     * methods below.
     */
    void addToolBarButtons() {
        if (iRuntime.isFunctionEnabled("TB")) {
            iBtnPrevCfg = new JButton(new ImageIcon(IconUtility.getIcon("G30_PREV_CFG")));
            iBtnPrevCfg.setName("G30_PREV_CFG");
            iBtnPrevCfg.setToolTipText(LangManager.getMessage("LAB.0227"));
            // Both configuration buttons get their own ChangeCfgActionListener built on this
            // panel. Only the distinct names set just above tell the two buttons apart.
            iBtnPrevCfg.addActionListener(new ChangeCfgActionListener(this));
            iToolBar.add(iBtnPrevCfg);

            iBtnNextCfg = new JButton(new ImageIcon(IconUtility.getIcon("G30_NEXT_CFG")));
            iBtnNextCfg.setName("G30_NEXT_CFG");
            iBtnNextCfg.setToolTipText(LangManager.getMessage("LAB.0228"));
            iBtnNextCfg.addActionListener(new ChangeCfgActionListener(this));
            iToolBar.add(iBtnNextCfg);

            iBtnFormStruct = new JButton(new ImageIcon(IconUtility.getIcon("G30_BTNFORMTREE")));
            iBtnFormStruct.setName("G30_BTNFORMTREE");
            iBtnFormStruct.setToolTipText(LangManager.getMessage("LAB.0229") + " (Ctrl+S)");
            iBtnFormStruct.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    functionCTRL_SPerformed();
                }
            });
            iToolBar.add(iBtnFormStruct);

            iToolBar.addSeparator();
            iBtnResponsesGrid = new JButton(new ImageIcon(IconUtility.getIcon("G30_RIEPILOGO")));
            iBtnResponsesGrid.setName("G30_RIEPILOGO");
            iBtnResponsesGrid.setToolTipText(LangManager.getMessage("LAB.0230") + " (Ctrl+R)");
            iBtnResponsesGrid.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    functionCTRL_RPerformed();
                }
            });
            iToolBar.add(iBtnResponsesGrid);

            iBtnShowDiff = new JButton(new ImageIcon(IconUtility.getIcon("G30_SHOW_DIFF")));
            iBtnShowDiff.setName("G30_SHOW_DIFF");
            iBtnShowDiff.setToolTipText(LangManager.getMessage("LAB.0310") + " (Ctrl+B)");
            iBtnShowDiff.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    functionCTRL_BPerformed();
                }
            });
            iToolBar.add(iBtnShowDiff);

            iToolBar.addSeparator();
            // The navigation buttons are built from Action objects. ActionBtnPrevSection and
            // ActionBtnNextSection store only the description, so the accelerator char passed here
            // is not applied.
            iActionBtnPrevSection = new ActionBtnPrevSection(LangManager.getMessage("LAB.0015") + " (Ctrl+sx)", new ImageIcon(IconUtility.getIcon("G30_PREV_SEC")), LangManager.getMessage("LAB.0015") + " (Ctrl+sx)", ' ');
            iBtnPrevSection = new JButton(iActionBtnPrevSection);
            // A JButton built from an Action takes the Action's name as its text. Clearing it
            // leaves an icon-only button whose tooltip comes from the Action's SHORT_DESCRIPTION.
            iBtnPrevSection.setText("");
            iToolBar.add(iBtnPrevSection);

            iActionBtnNextSection = new ActionBtnNextSection(LangManager.getMessage("LAB.0139") + " (Ctrl+dx)", new ImageIcon(IconUtility.getIcon("G30_NEXT_SEC")), LangManager.getMessage("LAB.0139") + " (Ctrl+dx)", ' ');
            iBtnNextSection = new JButton(iActionBtnNextSection);
            iBtnNextSection.setText("");
            iToolBar.add(iBtnNextSection);

            iBtnAutoCompletion = new JButton(new ImageIcon(IconUtility.getIcon("G30_AUTO_COMPLETION")));
            iBtnAutoCompletion.setName("G30_AUTO_COMPLETION");
            iBtnAutoCompletion.setToolTipText(LangManager.getMessage("LAB.0231") + " (Ctrl+A)");
            iBtnAutoCompletion.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    functionCTRL_APerformed();
                }
            });
            iToolBar.add(iBtnAutoCompletion);
            
            // Everything up to the matching closing brace exists only for forms with rules, so
            // code that touches these buttons depends on hasRules having been true here.
            if (iRuntime.hasRules()) {
	            iToolBar.addSeparator();
	            // The toggle shows the disabled-history icon when unselected and the enabled one
	            // when selected. Its starting state copies the runtime's debug rule mode.
	            iBtnDisableExecHistory = new JToggleButton(new ImageIcon(IconUtility.getIcon("G30_DISABLED_EXEC_HISTORY")));
	            iBtnDisableExecHistory.setSelectedIcon(new ImageIcon(IconUtility.getIcon("G30_ENABLED_EXEC_HISTORY")));
	            iBtnDisableExecHistory.setName("G30_ENABLE_EXEC_HISTORY");
	            iBtnDisableExecHistory.setToolTipText(LangManager.getMessage("LAB.0232") + " (Ctrl+J)");
	            iBtnDisableExecHistory.setSelected(iRuntime.isDebugRuleModeEnabled());
	            iBtnDisableExecHistory.addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                    functionCTRL_JPerformed();
	                }
	            });
	            iToolBar.add(iBtnDisableExecHistory);
	            
	            // Clear-history and matrix buttons start enabled only while debug rule mode is on.
	            // functionCTRL_JPerformed keeps them in step when the mode changes.
	            iActionBtnClearExecHistory = new ActionBtnExecHistory(LangManager.getMessage("LAB.0370") + " (Ctrl+I)", new ImageIcon(IconUtility.getIcon("G30_CLEAR_EXEC_HISTORY")), LangManager.getMessage("LAB.0370") + " (Ctrl+I)", 'i');
	            iBtnClearExecHistory = new JButton(iActionBtnClearExecHistory);
	            iBtnClearExecHistory.setText("");
	            iToolBar.add(iBtnClearExecHistory);
	            iBtnClearExecHistory.setEnabled(iRuntime.isDebugRuleModeEnabled());
	
	            iActionBtnMatrixExecHistory = new ActionBtnMatrixExecHistory(LangManager.getMessage("LAB.0234") + " (Ctrl+H)", new ImageIcon(IconUtility.getIcon("G30_MATRIX_EXEC_HISTORY")), LangManager.getMessage("LAB.0234") + " (Ctrl+H)", 'h');
	            iBtnMatrixExecHistory = new JButton(iActionBtnMatrixExecHistory);
	            iBtnMatrixExecHistory.setText("");
	            iBtnMatrixExecHistory.setEnabled(iRuntime.isDebugRuleModeEnabled());
	            iToolBar.add(iBtnMatrixExecHistory);
                iToolBar.addSeparator();
                iBtnSyntaxControl = new JButton(new ImageIcon(IconUtility.getIcon("G30_SYNTAX_CONTROL")));
                iBtnSyntaxControl.setName("G30_SYNTAX_CONTROL");
                iBtnSyntaxControl.setToolTipText(LangManager.getMessage("LAB.0235") + " (Ctrl+K)");
                iBtnSyntaxControl.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        functionCTRL_KPerformed();
                    }
                });
                iToolBar.add(iBtnSyntaxControl);
	            
	            // The build button appears only when rules run with pre-compilation.
	            if (iRuntime.getRuleExecWithPreCompilation()) {
	                iBtnBuildRules = new JButton(new ImageIcon(IconUtility.getIcon("G30_BUILD_RULES")));
	                iBtnBuildRules.setName("G30_BUILD_RULES");
	                iBtnBuildRules.setToolTipText(LangManager.getMessage("LAB.0236") + " (Ctrl+E)");
	                iBtnBuildRules.addActionListener(new java.awt.event.ActionListener() {
	                    public void actionPerformed(ActionEvent e) {
	                        // The dialog offers yes, no and cancel, but only YES starts the build.
	                        // NO and CANCEL both leave everything unchanged.
	                        int vChoice = showConfirmDialog(LangManager.getMessage("MSG.0050"), LangManager.getMessage("TIT.0042"), JOptionPane.YES_NO_CANCEL_OPTION);
	                        if (vChoice == JOptionPane.YES_OPTION) {
	                            functionCTRL_EPerformed();
	                        }
	                    }
	                });
	                iToolBar.add(iBtnBuildRules);	            
	            }
	    		
	            iBtnFindInRules = new JButton(new ImageIcon(IconUtility.getIcon("G30_FIND_IN_RULES")));
	            iBtnFindInRules.setName("G30_FIND_IN_RULES");
	            iBtnFindInRules.setToolTipText(LangManager.getMessage("LAB.0237") + " (Ctrl+W)");
	            iBtnFindInRules.addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                    functionCTRL_WPerformed();
	                }
	            });
	            iToolBar.add(iBtnFindInRules);
	
	            iBtnTranslateRules = new JButton(new ImageIcon(IconUtility.getIcon("G30_TRANSLATE_RULES")));
	            iBtnTranslateRules.setName("G30_TRANSLATE_RULES");
	            iBtnTranslateRules.setToolTipText(LangManager.getMessage("LAB.0238") + " (Ctrl+G)");
	            iBtnTranslateRules.addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                    functionCTRL_GPerformed();
	                }
	            });
	            iToolBar.add(iBtnTranslateRules);
            
            }
	            // This and the DEBUG block sit outside the hasRules block but inside the "TB"
	            // block, so they can appear on forms without rules. functionCTRL_PPerformed
	            // repeats the response-type test.
	            if (iRuntime.getXmlResponseType() == 0) {
		            iBtnCheckDuplicate = new JButton(new ImageIcon(IconUtility.getIcon("G30_CHECK_DUPLICATE")));
		            iBtnCheckDuplicate.setName("G30_CHECK_DUPLICATE");
		            iBtnCheckDuplicate.setToolTipText(LangManager.getMessage("LAB.0239") + " (Ctrl+P)");
		            iBtnCheckDuplicate.addActionListener(new java.awt.event.ActionListener() {
		                public void actionPerformed(ActionEvent e) {
		                    functionCTRL_PPerformed();
		                }
		            });
		            iToolBar.add(iBtnCheckDuplicate);
	            }
	            	
	            // Debug-only buttons that dump the responses as XML. Only the Ctrl+U one is
	            // handled in this class.
	            if (MainApplication.DEBUG) {
	                iBtnXmlRiepilogoStd = new JButton(new ImageIcon(IconUtility.getIcon("G30_XML_RIEPILOGO_STD")));
	                iBtnXmlRiepilogoStd.setName("G30_XML_RIEPILOGO_STD");
	                iBtnXmlRiepilogoStd.setToolTipText("Riepilogo come XML formato Standard (Ctrl+X)");
	                iBtnXmlRiepilogoStd.addActionListener(new java.awt.event.ActionListener() {
	                    public void actionPerformed(ActionEvent e) {
	                    		functionCTRL_XPerformed();
	                    }
	                });
	                iToolBar.add(iBtnXmlRiepilogoStd);
	                
	                iBtnXmlRiepilogoG30 = new JButton(new ImageIcon(IconUtility.getIcon("G30_XML_RIEPILOGO_G30")));
	                iBtnXmlRiepilogoG30.setName("G30_XML_RIEPILOGO_G30");
	                iBtnXmlRiepilogoG30.setToolTipText("Riepilogo come XML TREE (Ctrl+U)");
	                iBtnXmlRiepilogoG30.addActionListener(new java.awt.event.ActionListener() {
	                    public void actionPerformed(ActionEvent e) {
	                    		functionCTRL_UPerformed();
	                    }
	                });
	                iToolBar.add(iBtnXmlRiepilogoG30);
	            }
            }
        }

    /**
     * Builds the split-pane layout, then the first section's question panel, and only when a
     * question panel is available, the section tree.
     */
    private void jbInit() throws UIG30Exception {
        iPanelLeft.setLayout(borderLayout2);
        iPanelSection.setLayout(borderLayout3);
        iLabelSectionName.setHorizontalAlignment(SwingConstants.CENTER);
        iLabelSectionName.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        iLabelSectionName.setForeground(Color.red);
        iLabelSectionName.setText(LangManager.getMessage("LAB.0061"));
        iPanelLeft.setMinimumSize(new Dimension(50, 50));
        iPanelLeft.setPreferredSize(new Dimension(200, 50));
        // jLabel1 is an empty label in the left panel's NORTH.
        iSplitPane.add(iPanelLeft, JSplitPane.LEFT);
        iPanelLeft.add(jLabel1, BorderLayout.NORTH);

        iSplitPane.add(iPanelSection, JSplitPane.RIGHT);
        iPanelSection.add(iLabelSectionName, BorderLayout.NORTH);
        add(iSplitPane, BorderLayout.CENTER);
        
        // If getting the first section or creating the panel throws, iQuestionPanel is not set
        // here. The failure is logged only in DEBUG, and the tree step below is skipped while
        // iQuestionPanel is null.
        try {
	        UISectionObject vSecObj = iRuntime.getFirstSection();
	        iQuestionPanel = new UIQuestionPanel(iParentFrame, iMainFrame, this, vSecObj, iRuntime);
	        iQuestionPanel.buildPanel();
	        iLabelSectionName.setText(vSecObj.getDescrizioneEstesa());
	        iLabelSectionName.setIcon(vSecObj.getSectionIcon());	
	        iPanelSection.add(iQuestionPanel, java.awt.BorderLayout.CENTER);
        } catch (Exception ex) {
        		if (MainApplication.DEBUG) LogManager.error(LogManager.LOGGER.G30, ex);
        }

        // The tree is built only on top of a question panel, so a form whose first section failed
        // shows neither.
        if (iQuestionPanel != null) {
            try {
					  // The tree panel receives the containing module only when iContainer is an
					  // AbstractModulePanel; otherwise it gets null.
					  if (iContainer instanceof AbstractModulePanel) {
					      iTreePanel = new UITreePanel ((AbstractModulePanel)iContainer, iRuntime.getXmlTree(), true, true, TREE_PROPERTY, true, LangManager.getMessage("LAB.0240"));
					  } else {
					      iTreePanel = new UITreePanel (null, iRuntime.getXmlTree(), true, true, TREE_PROPERTY, true, LangManager.getMessage("LAB.0240"));
					  }
            } catch (Exception ex) {
            		if (MainApplication.DEBUG) LogManager.error(LogManager.LOGGER.G30, ex);
            		iTreePanel = null;
            }
            	
            if (iTreePanel != null) {
          		try {
          			// Row 1 is selected before this panel registers as a selection listener, so
          			// this first selection never reaches notification. A failure here is only
          			// logged and the tree is still added.
          			iTreePanel.getTree().setSelectionRow(1);
          		} catch (Exception ex) {
          			LogManager.error(LogManager.LOGGER.G30, ex);
          		}
        			// Listener registration happens only after expansion and the initial
        			// selection, for the same reason.
        			iTreePanel.expandAllTree();
        			iTreePanel.addSelectionEventListener (this);
              iPanelLeft.add(iTreePanel, 0);	
            } else {
            	  // Without a tree, a warning label takes its place in the left panel and a
            	  // warning dialog is shown. iTreePanel stays null for the rest of the panel's
            	  // life.
            	  String vMsg1 = LangManager.getMessage("MSG.0005");
            	  iPanelLeft.add(new JLabel(vMsg1), 0);
            	  showMessage (vMsg1, LangManager.getMessage("TIT.0034"), JOptionPane.WARNING_MESSAGE);
            }          
        }
    }

    public void clearResponse() {
    	
    }
    
    /**
     * Both paging calls go straight to the current question panel.
     */
    public void pageUp() {
		iQuestionPanel.pageUp();
    }
    
    public void pageDown() {
		iQuestionPanel.pageDown();
    }
    
    /**
     * Rebuilds the current section's question panel and the tree from the runtime's current data.
     * It keeps the scroll position, the focused question and the selected row of the in-list
     * configuration question. The argument is not read. Any exception in the rebuild is logged,
     * and the previous panel stays on screen when the failure comes before the swap.
     */
    public void refresh(int aRefreshType) {
    		if (XmlUtility.isLogRuntimeEnabled()) {
    			XmlUtility.out("UIFormTreePanel ");
    		}
    	
    	// The section code comes from the panel being replaced. getSection(null) is the fallback
    	// when that code no longer resolves to a section.
    	String vSecCode = iQuestionPanel.getSectionCode();
      Element vXmlSection = iRuntime.getSection(vSecCode);
      if (vXmlSection == null) {
      	 /* acquisisco la prima sezione */
      	 vXmlSection = iRuntime.getSection(null);
      }
      try {
      	if (MainApplication.DEBUG) LogManager.info(UILoocUpRuntime.LOG_CODE, "UFormTreePanel.refresh");
	        // The new panel is fully built before the old one is touched. A build failure jumps to
	        // the catch and leaves the old panel and tree in place.
	        UISectionObject vSecObj = new UISectionObject(vXmlSection, iRuntime);
	        UIQuestionPanel vNewPanel = new UIQuestionPanel(iParentFrame, iMainFrame, this, vSecObj, iRuntime);
	        vNewPanel.buildPanel();
	   
	        // Called while iQuestionPanel is still the old panel, so the scroll values it records
	        // belong to the view the user was looking at.
	        setOldScrollBarValue();
	        
	        /* selezione della riga in funzione del rowtype in lista */
	        int vRow =iQuestionPanel.getManageInListCfgRowSel();
	        // Row and question code are read from the old panel before the swap and reapplied to
	        // the new one straight after, since the new panel starts without that selection.
	        String vCfgQuestionCode = iQuestionPanel.getManageInListCfgQstCode();
	        // The null check matters only for this removal. The two reads just above already use
	        // iQuestionPanel.
	        if (iQuestionPanel!=null) iPanelSection.remove(iQuestionPanel);
	        iQuestionPanel = vNewPanel;
	        iQuestionPanel.setManageInListCfgRowSel(vCfgQuestionCode, vRow);
	        
	        iLabelSectionName.setText(vSecObj.getDescrizioneEstesa());
	        iLabelSectionName.setIcon(vSecObj.getSectionIcon());		  	      
	        iLabelSectionName.invalidate();
	        iLabelSectionName.repaint();
	        iPanelSection.add(iQuestionPanel, java.awt.BorderLayout.CENTER);

	        // The tree is recreated rather than updated so it reflects the runtime's current XML
	        // tree. The title here is a fixed string, while jbInit uses the message key.
	        if (iTreePanel != null) {
	        		iPanelLeft.remove(iTreePanel);
						if (iContainer instanceof AbstractModulePanel) {	        		
							  iTreePanel = new UITreePanel ((AbstractModulePanel)iContainer, iRuntime.getXmlTree(), true, true, TREE_PROPERTY, true, "Elenco Sezioni    ");
						} else {
						iTreePanel = new UITreePanel (null, iRuntime.getXmlTree(), true, true, TREE_PROPERTY, true, "Elenco Sezioni    ");
						}
            iTreePanel.expandAllTree();
						iTreePanel.addSelectionEventListener (this);
            iPanelLeft.add(iTreePanel, 0);
	        }

	        // Button states are refreshed for the new section before the split pane is invalidated
	        // and its UI updated.
	        setCustomButtons();
	        iSplitPane.invalidate();
	        iSplitPane.updateUI();
	                        
	        // The runtime's visible section count is used directly as the tree row to select and
	        // scroll to.
	        int vRowVisible = iRuntime.getVisibleSectionCount();

	        // Selecting the row programmatically must not be taken for a user click, so the
	        // listener flag is cleared around these two tree calls.
	        iTreeSelectionListenerEnabled = false;
	        if (iTreePanel != null) {
	        		iTreePanel.getTree().setSelectionRow(vRowVisible);
	        		iTreePanel.getTree().scrollRowToVisible(vRowVisible);
	        }
	        iTreeSelectionListenerEnabled = true;
	               
	        // Focus is set now, but scroll restoring is queued with invokeLater. It then runs on
	        // the event thread after the current handler returns.
	        iQuestionPanel.setFocusAndScroll(iFocusableQuestion);
	        if (iQuestionPanel.iScrollPaneQuestion != null) {
	        	SwingUtilities.invokeLater(new Runnable() {
	        		public void run() {
	        			setScrollPos();
	        		}
	        	});
	        }
	        // Response images may be loaded only after the panel is built. When
	        // loadResponsesImages reports that it loaded some, the panel is invalidated and
	        // repainted.
	        if (iQuestionPanel != null && iQuestionPanel.loadResponsesImages()) {
	        	iQuestionPanel.invalidate();
	        	iQuestionPanel.repaint();
	        }
	         	
				// The stored row is reapplied only when the focused question is that in-list
				// question and a row was stored. For example, focused "q1", stored code "Q1" and
				// row 2 pass, because the match ignores case. Row -1 or an empty code is skipped.
				if (iQuestionPanel != null && iFocusableQuestion != null && iFocusableQuestion.equalsIgnoreCase(vCfgQuestionCode) && vRow>=0 && StringUtility.isNotEmpty(vCfgQuestionCode)){
		    iQuestionPanel.setManageInListCfgRowSel();
		  } 

	        try {
	        		// Messages attached to the current section are shown once and then removed by
	        		// the runtime call. Any exception while showing them is swallowed so the
	        		// refresh still ends by clearing the runtime messages.
	        		String vMsg = iRuntime.getCurrSectionObject().getErrorMessageAndRemoveMsgNode();
			        if (StringUtility.isNotEmpty(vMsg)) {
			        	showErrorMessage(vMsg, LangManager.getMessage("MSG.0243"));
			        }
			        showMessage();
	        } catch (Exception ex) {
	        }
	        iRuntime.clearAllMsgT();
      } catch (Exception exc) {
      	LogManager.error(LogManager.LOGGER.G30, exc);
      }
		}
		
		/**
		 * Restores the horizontal and vertical scroll bar values stored earlier. A negative stored
		 * value means that bar is left as it is.
		 */
		public void setScrollPos_TEST() {
			if (iQuestionPanel != null 
					&& iQuestionPanel.iScrollPaneQuestion != null) {
				// Each scroll bar is set in its own try, so a failure on one does not stop the
				// other.
				if (iHorizScrollBarValue >= 0) {
					try {
						iQuestionPanel.iScrollPaneQuestion.getHorizontalScrollBar().setValue(iHorizScrollBarValue);
					} catch (Exception ex) {
					}
				}
				if (iVertScrollBarValue >= 0) {
					try {
						iQuestionPanel.iScrollPaneQuestion.getVerticalScrollBar().setValue(iVertScrollBarValue);
					} catch (Exception ex) {
					}
				}
				
                // The bounds lookup runs once inside a try and once outside it. The second call
                // lets any exception reach the caller.
                Rectangle vQstBounds = null;
                try {
                		vQstBounds = iQuestionPanel.getAbstractQuestionGui(iFocusableQuestion).buildQuestionElement().getBounds();                		
                } catch (Exception ex) {
                	vQstBounds = null;
                }
				vQstBounds = iQuestionPanel.getAbstractQuestionGui(iFocusableQuestion).buildQuestionElement().getBounds();
                JViewport vView = iQuestionPanel.iScrollPaneQuestion.getViewport();
                vView.getViewRect();
                vView.getViewPosition();
                vView.getViewSize();				
			}
		}
	
	public int getFormType() {
		return 11;
	}
	
	/**
	 * Handles a click in the section tree. Events with a null element, or those arriving while the
	 * listener flag is false, are dropped. Only nodes whose Sezione attribute is "1" are acted on.
	 */
	public void notification(SelectionEvent evt, UITreePanel aPan) {
		Element vNewXmlSec = evt.getElement();
		// This early return is what iTreeSelectionListenerEnabled exists for. Every programmatic
		// tree selection elsewhere clears the flag first.
		if (vNewXmlSec == null || !iTreeSelectionListenerEnabled) return;
	
		iRuntime.clearAllMsgT();
		// Runtime messages are cleared for every accepted event, before the node is checked to be
		// a section.
		if (StringUtility.equals(vNewXmlSec.attributeValue("Sezione"), "1")) {	
			String vCodiceSez = vNewXmlSec.attributeValue("Codice");
			// Se non ho cambiato sezione esco subito dato che altrimenti 
			// mi debbo riposizionare a inizio sezione
		    if (iQuestionPanel == null || !StringUtility.equals(vCodiceSez, iRuntime.getCurrSectionObject().getCodice())) {
					// If the rebuilt tree's selection below comes back here, the code check above
					// sees the same section and nothing happens. That check is what ends the round
					// trip.
					try {
					    // Current answers are saved first. An UpdateResponseException stops the
					    // move and puts focus on the field that failed.
					    updateObjectFieldResponse(false);
		                // A search requested while saving cancels the section change. The request
		                // flag is cleared so it is not acted on twice.
		                if (iRuntime.isSearchRequested()) {
		                    iRuntime.setSearchRequested(false);
		                    return;
		                }
						// The runtime moves to the clicked section, and its first/last status sets
						// the navigation buttons. A section that is both first and last takes the
						// first branch, so Previous is disabled but Next stays enabled.
						UISectionObject vSecObj = iRuntime.goToSection(vCodiceSez);
						if (vSecObj.isFirstSection()) {
							iBtnPrevSection.setEnabled(false);
							iBtnNextSection.setEnabled(true);
						} else if (vSecObj.isLastSection()){
							iBtnPrevSection.setEnabled(true);
							iBtnNextSection.setEnabled(false);
						} else {
							iBtnPrevSection.setEnabled(true);
							iBtnNextSection.setEnabled(true);
						}
						// Same build-then-swap order as refresh, so the old panel is removed only
						// after the new one built without error.
						UIQuestionPanel vNewPanel = new UIQuestionPanel(iParentFrame, iMainFrame, this, vSecObj, iRuntime);
						vNewPanel.buildPanel();
						if (iQuestionPanel != null) iPanelSection.remove(iQuestionPanel);
						iQuestionPanel = vNewPanel;
						iLabelSectionName.setText(vSecObj.getDescrizioneEstesa());
						iLabelSectionName.setIcon(vSecObj.getSectionIcon());
						iLabelSectionName.invalidate();
						iLabelSectionName.repaint();
						iPanelSection.add(iQuestionPanel, java.awt.BorderLayout.CENTER);
							
						iPanelSection.revalidate();
						iPanelSection.updateUI();
	
						// Unlike the other rebuilds, this one registers the listener before
						// expanding the tree.
						if (iTreePanel != null) {
							iPanelLeft.remove(iTreePanel);
							if (iContainer instanceof AbstractModulePanel) {	        		
							    iTreePanel = new UITreePanel ((AbstractModulePanel)iContainer, iRuntime.getXmlTree(), true, true, TREE_PROPERTY, true, "Elenco Sezioni    ");
							} else {
							    iTreePanel = new UITreePanel (null, iRuntime.getXmlTree(), true, true, TREE_PROPERTY, true, "Elenco Sezioni    ");
							}
	                        iTreePanel.addSelectionEventListener(this);
	                        iTreePanel.expandAllTree();
	                        iPanelLeft.add(iTreePanel, 0);
			            }
						
						this.invalidate();
						this.updateUI();
						// This selection runs while the listener flag is still true; see the code
						// check above for why it does not loop.
						int vRowVisible = iRuntime.getVisibleSectionCount();
							
	          if (iTreePanel != null) {
	          	iTreePanel.getTree().setSelectionRow(vRowVisible);
	          	iTreePanel.getTree().scrollRowToVisible(vRowVisible);
	          }
	          
	          // A message for the new section is shown once and removed from the section by the
	          // call.
	          String vMsg = iRuntime.getCurrSectionObject().getErrorMessageAndRemoveMsgNode();
	          if (StringUtility.isNotEmpty(vMsg)) {
	          		showErrorMessage(vMsg, LangManager.getMessage("TIT.0043"));
	          }
	          showMessage();
	          
						iQuestionPanel.setFocusOnFirstQuestionGUI();
						
						setCustomButtons();
	                    return;
					} catch (UpdateResponseException ex) {
	                    if (!ex.isSearchRequested()) {
	                        showErrorMessage(LangManager.getMessage("MSG.0188", ex.getMessage()), LangManager.getMessage("MSG.0002"));
	                    }
	                    ex.iQGui.setFocusOnInputField();
					} catch (UIG30Exception ex) {
						showErrorMessage(ex.getMessaggi(), ex.getTitolo());
						if (ex.getAbstracQuestionGui() != null) {
							ex.getAbstracQuestionGui().setFocusOnInputField();
	                        return;
						}
	                    if (ex.getQuestionFocusOn() != null) {
	                        getQuestionPanel().getAbstractQuestionGui(ex.getQuestionFocusOn()).setFocusOnInputField();
	                    }
	                } catch (Exception ex) {
						LogManager.error(LogManager.LOGGER.G30, ex);
					}
				}
			}
		}
	
	/**
	 * Debug view of the responses as XML, using response format 3. An empty result gives a warning
	 * instead of the viewer. The wait cursor is reset on both branches.
	 */
	public void functionCTRL_UPerformed() {
	    CursorUtility.setWaitCursor(iMainFrame);
	
		String vXmlRisposta = iRuntime.getXMLRisposte(null,null,null,null,3);
	
	    if (StringUtility.isNotEmpty(vXmlRisposta)) {
			XmlDebug vDbg = new XmlDebug();
			vDbg.showXml(vXmlRisposta);
			CursorUtility.setDefaultCursor(iMainFrame);
		} else {
			CursorUtility.setDefaultCursor(iMainFrame);
			showMessage ("No responses", "Warning", JOptionPane.WARNING_MESSAGE);
		}			
	}
	
	/**
	 * Runs the runtime's syntax check on all rules. An empty result brings up only an information
	 * dialog. Otherwise the returned XML is opened as a new module in the main frame.
	 */
	public void functionCTRL_KPerformed() {
	    String vXmlResponses = iRuntime.rulesCheckAll();
	    if (StringUtility.isEmpty(vXmlResponses)) {
	        showMessage(LangManager.getMessage("MSG.0182"), LangManager.getMessage("MSG.0086"), JOptionPane.INFORMATION_MESSAGE);
	    } else {
	        iMainFrame.loadModuleFromXML(vXmlResponses);
	    }
	}

	/**
	 * Checks the form XML for duplicate codes in two passes. Sections are checked first, and any
	 * duplicate section ends the check with an error before questions are examined. Then every
	 * object with a Proprieta child carrying TACFDC is checked for later objects with the same
	 * code.
	 */
	public void functionCTRL_PPerformed() {
		CursorUtility.setCursor(new Cursor(Cursor.WAIT_CURSOR), this);
		if (iRuntime.getXmlResponseType() != 0) return;
		String vMsg = "";
		boolean vSectionCheck = true;
		// Sections are the Oggetto children of the root's Oggetto. A missing Codice is read as the
		// empty string.
		List vSecList = iRuntime.getXmlForm().selectNodes("/*/Oggetto/Oggetto");
		Iterator vSecIterator = vSecList.iterator();
		while (vSecIterator.hasNext()) {
			Element vSec = (Element) vSecIterator.next();
		    String vSecCode = vSec.attributeValue("Codice", "");
		    // following-sibling looks only forward, so each later copy is reported once from each
		    // earlier one. Sections coded A, B, A give one message for A. A, A, A gives two, from
		    // the first and second A.
		    List vDuplicateSecList = vSec.selectNodes("following-sibling::Oggetto[@Codice='" + vSecCode + "']");
		    if (!vDuplicateSecList.isEmpty()) {
		        vMsg = vMsg + LangManager.getMessage("MSG.0191", vSecCode);
		        vSectionCheck = false;
		    }
		}
		// The wait cursor is reset before the dialog so it is not left on while the user reads it.
		if (!vSectionCheck) {
	        CursorUtility.setCursor(new Cursor(Cursor.DEFAULT_CURSOR), this);
			showErrorMessage(LangManager.getMessage("MSG.0190", vMsg), LangManager.getMessage("TIT.0045"));
			return;
		}
        // Matches Oggetto elements anywhere in the form that have a Proprieta child with a TACFDC
        // attribute.
        List vQstList = iRuntime.getXmlForm().selectNodes("//Oggetto[Proprieta/@TACFDC]");
		Iterator iter = vQstList.iterator();
		while (iter.hasNext()) {
            Element element = (Element) iter.next();
			String vCode = element.attributeValue("Codice");
			// following:: covers everything later in document order except descendants, and
			// requires only a Proprieta child, not TACFDC. For example, a question in S1 with
			// TACFDC and a copy in S2 gives one entry for S1 listing S2.
			List vDuplicate = element.selectNodes("following::Oggetto[@Codice='" + vCode + "' and Proprieta]");
			if (!vDuplicate.isEmpty()) {
				// The reported section is the question's parent, or that parent's parent when the
				// parent's Parametro is CFD_CFG.
				Element vSection = element.getParent();
				// Per le situazioni di configurazioni passo prima per il parametro
				if ("CFD_CFG".equals(vSection.attributeValue("Parametro"))) {
					vSection = vSection.getParent();
				}
				String vSecCodeList = "";
				Iterator vDuplicateIterator = vDuplicate.iterator();
				while (vDuplicateIterator.hasNext()) {
					Element vDuplicateElement = (Element) vDuplicateIterator.next();
					Element vDEP = vDuplicateElement.getParent();
					Element vDepSection = null;
					// Per le situazioni di configurazione passo prima per il parametro
					if ("CFD_CFG".equals(vDEP.attributeValue("Parametro"))) {
						vDepSection = vDEP.getParent();
					} else {
						vDepSection = vDEP;
					}
					// Each duplicate adds a line of the form text(code) naming the section it sits
					// in, resolved with the same CFD_CFG step.
					vSecCodeList = vSecCodeList + "\n" + vDepSection.attributeValue("Testo", "") + "(" + vDepSection.attributeValue("Codice", "") + ")";
				}
				vMsg = vMsg + LangManager.getMessage("MSG.0192", vCode, vSection.attributeValue("Codice", ""), vSecCodeList);
			}
		}
        // The cursor is reset before either dialog. An empty message means no duplicates were
        // found in either pass.
        CursorUtility.setCursor(new Cursor(Cursor.DEFAULT_CURSOR), this);
		if (StringUtility.isNotEmpty(vMsg)) {
			showErrorMessage(vMsg, LangManager.getMessage("TIT.0045"));
		} else {
			showInfoMessage(LangManager.getMessage("MSG.0193"), LangManager.getMessage("TIT.0045"));
		}
	}

	/**
	 * Set while a forward move is running, so an Enter or click that arrives in the meantime is
	 * ignored rather than starting a second move.
	 */
	boolean discardEnter = false;

	/**
	 * Moves to the next section after saving the current answers. It is used by the Next button
	 * and by Enter through functionENTERPerformed, and does nothing on the last section or while
	 * discardEnter is set.
	 */
	public void functionCTRL_dxPerformed() {
		if (iQuestionPanel.getSectionObject().isLastSection()) return;

	    // The test and set are not atomic. They guard against re-entry on the event thread, not
	    // across threads.
	    if (discardEnter) return;
	    discardEnter = true;
	    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    // Rebuilding the tree and selecting a row would otherwise fire notification() and trigger
	    // a second section change. On the search-request return, the flag is restored before
	    // returning.
	    iTreeSelectionListenerEnabled = false;
		iRuntime.clearAllMsgT();
		try {
		    // A search requested while saving ends the method without moving. The return still
		    // runs the finally block, so discardEnter and the cursor are reset.
		    updateObjectFieldResponse(false);
            if (iRuntime.isSearchRequested()) {
                iRuntime.setSearchRequested(false);
                iTreeSelectionListenerEnabled = true;
	            return;
            }
		
			// The runtime advances itself and returns the new current section.
			UISectionObject vSecObj = iRuntime.forwardLoocUp();
			if (vSecObj.isFirstSection()) {
				iBtnPrevSection.setEnabled(false);
				iBtnNextSection.setEnabled(true);
			} else if (vSecObj.isLastSection()){
				iBtnPrevSection.setEnabled(true);
				iBtnNextSection.setEnabled(false);
			} else {
				iBtnPrevSection.setEnabled(true);
				iBtnNextSection.setEnabled(true);
			}
            // The section's message is kept as a panel error rather than shown as a dialog. On the
            // last section it is also stored in the runtime as the post-form rule error, and
            // otherwise that stored error is cleared.
            String vErrorMessage = vSecObj.getErrorMessageAndRemoveMsgNode();
            if (StringUtility.isNotEmpty(vErrorMessage)) {
                setErrorMessage(vErrorMessage, LangManager.getMessage("TIT.0043"));
                if (vSecObj.isLastSection()) {
                    iRuntime.setPostFormRuleExecutionErrorMessage(vErrorMessage);
                }
            } else {
                iRuntime.setPostFormRuleExecutionErrorMessage(null);
            }
			// Here the old panel is removed before the new one is built, unlike the build-first
			// order used in notification and refresh.
			iPanelSection.remove(iQuestionPanel);
			iQuestionPanel = new UIQuestionPanel(iParentFrame, iMainFrame, this, vSecObj, iRuntime);
			iQuestionPanel.buildPanel();
			iLabelSectionName.setText(vSecObj.getDescrizioneEstesa());
			iLabelSectionName.setIcon(vSecObj.getSectionIcon());
			iLabelSectionName.invalidate();
			iLabelSectionName.repaint();
			iPanelSection.add(iQuestionPanel, java.awt.BorderLayout.CENTER);
			if (iTreePanel != null) {
				iPanelLeft.remove(iTreePanel);

				if (iContainer instanceof AbstractModulePanel) {	        		
					iTreePanel = new UITreePanel ((AbstractModulePanel)iContainer, iRuntime.getXmlTree(), true, true, TREE_PROPERTY, true, "Elenco Sezioni    ");
				} else {
					iTreePanel = new UITreePanel (null, iRuntime.getXmlTree(), true, true, TREE_PROPERTY, true, "Elenco Sezioni    ");
				}
				iTreePanel.expandAllTree();
				iTreePanel.addSelectionEventListener(this);
				iPanelLeft.add(iTreePanel, 0);
			}
	
			setCustomButtons();
			this.invalidate();
			this.updateUI();

			// The row is selected while the listener flag is still false, so the new tree's
			// selection does not come back through notification.
			int vRowVisible = iRuntime.getVisibleSectionCount();
			if (iTreePanel != null) {
				iTreePanel.getTree().setSelectionRow(vRowVisible);
				iTreePanel.getTree().scrollRowToVisible(vRowVisible);
			}

			// Focus goes to the first question of the new section. Fixed buttons are updated only
			// when the container is a UIG30Module.
			iQuestionPanel.setFocusOnFirstQuestionGUI();
			if (iContainer instanceof UIG30Module) {
				((UIG30Module) iContainer).setFixedButtonStatus();
			}
		} catch (UpdateResponseException ex) {
            // A search request raised by the save is not reported, but focus still goes to the
            // field involved.
            if (!ex.isSearchRequested()) {
                    showErrorMessage(LangManager.getMessage("MSG.0188", ex.getMessage()), LangManager.getMessage("MSG.0002"));
                }
                ex.iQGui.setFocusOnInputField();
            } catch (UIG30Exception ex) {
			showErrorMessage(ex.getMessaggi(), ex.getTitolo());
			if (ex.getAbstracQuestionGui() != null) {
				ex.getAbstracQuestionGui().setFocusOnInputField();

			} else if (ex.getQuestionFocusOn() != null) {
				getQuestionPanel().getAbstractQuestionGui(ex.getQuestionFocusOn()).setFocusOnInputField();
			}
		} finally {
		    // Runs on every exit from the try, including the search-request return, so the next
		    // Enter is accepted again.
		    discardEnter = false;
			setCursor(Cursor.getDefaultCursor());
		}	
		// Reached only when the try did not return early. The search-request path restores the
		// listener flag itself.
		showMessage();
		iTreeSelectionListenerEnabled = true;
	}
	
	/**
	 * Builds a small matrix module listing the runtime's rule execution history. The header row is
	 * followed by a Griglia of ten output columns named from the table model, then one Riga per
	 * model row. The finished document is opened through the main frame.
	 */
	public void functionCTRL_HPerformed() {
		StringBuffer vDoc = new StringBuffer();
		// The declared encoding comes from the application constant, so it matches whatever
		// encoding the rest of the application writes with.
		vDoc.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		vDoc.append("<UiTelbetix><Service Titolo1=\"");
		vDoc.append(LangManager.getMessage("MSG.0180"));
		vDoc.append("\" Titolo2=\"");
		vDoc.append("\" Funzione=\"F(EXB;;) 1(;;) 2(;;) 3(;;) G(NFI) \"/>");
		vDoc.append(XmlUtility.XML_POPUP_MATRICE);
		// The table model over the execution vector supplies both the column titles and the cell
		// values, and the loop below assumes it has at least ten columns.
		UITableModelRuleInfo vTM = new UITableModelRuleInfo(iRuntime.getExecInfoVector());

		vDoc.append("<Griglia>");
		vDoc.append("<Colonna Cod='COL01' Txt='" + vTM.getColumnName(0) + "' Tip='' Lun='5' IO='O' Ogg='NR' Dpy='' Fill=''/>");
		vDoc.append("<Colonna Cod='COL02' Txt='" + vTM.getColumnName(1) + "' Tip='' Lun='5' IO='O' Ogg='' Dpy='' Fill=''/>");
		vDoc.append("<Colonna Cod='COL03' Txt='" + vTM.getColumnName(2) + "' Tip='' Lun='15' IO='O' Ogg='' Dpy='' Fill=''/>");
		vDoc.append("<Colonna Cod='COL04' Txt='" + vTM.getColumnName(3) + "' Tip='' Lun='35' IO='O' Ogg='' Dpy='' Fill=''/>");
		vDoc.append("<Colonna Cod='COL05' Txt='" + vTM.getColumnName(4) + "' Tip='' Lun='10' IO='O' Ogg='' Dpy='' Fill=''/>");
		vDoc.append("<Colonna Cod='COL06' Txt='" + vTM.getColumnName(5) + "' Tip='' Lun='150' IO='O' Ogg='' Dpy='' Fill=''/>");
		vDoc.append("<Colonna Cod='COL07' Txt='" + vTM.getColumnName(6) + "' Tip='' Lun='15' IO='O' Ogg='' Dpy='' Fill=''/>");
		vDoc.append("<Colonna Cod='COL08' Txt='" + vTM.getColumnName(7) + "' Tip='' Lun='50' IO='O' Ogg='' Dpy='' Fill=''/>");
		vDoc.append("<Colonna Cod='COL09' Txt='" + vTM.getColumnName(8) + "' Tip='' Lun='15' IO='O' Ogg='' Dpy='' Fill=''/>");
		vDoc.append("<Colonna Cod='COL10' Txt='" + vTM.getColumnName(9) + "' Tip='' Lun='999' IO='O' Ogg='' Dpy='' Fill=''/>");
		vDoc.append("</Griglia>");
		vDoc.append("<Righe>");

		// Each row becomes one Fld attribute with ten cells joined by '|'. Null cells stay empty.
		// Cells 7, null and "a|b" followed by seven nulls give Fld="7||a e b|||||||", with nine
		// separators.
		int vRowCount = vTM.getRowCount();
		for (int i = 0; i < vRowCount; i++) {
			vDoc.append("<Riga Fld=\"");
			for (int j = 0; j < 10; j++) {
				Object vValue = vTM.getValueAt(i, j);
				if (vValue != null) {
					encodeString(vValue.toString(), vDoc);
				}
				if (j < 9) {
					vDoc.append("|");
				}
			}
				vDoc.append("\"/>");
		}
		vDoc.append("</Righe>");
		vDoc.append("</UiTelbetix>");
		vDoc.toString();

		// The result is loaded as a module by the main frame.
		iMainFrame.loadModuleFromXML(vDoc.toString());
	}
	
	/**
	 * Asks the runtime to clear its rule execution history, the same history read by
	 * functionCTRL_HPerformed.
	 */
	public void functionCTRL_IPerformed() {
		iRuntime.clearHistory();
	}
	
	/**
	 * Flips the runtime's debug rule mode and brings the toggle button and the two history buttons
	 * in line with it.
	 */
	public void functionCTRL_JPerformed() {
		final boolean vDebugMode = !iRuntime.isDebugRuleModeEnabled();
		iRuntime.setDebugMode(vDebugMode);
		// A JToggleButton changes its own selection before its action listener runs. Setting it
		// from the runtime value keeps the button right whether the change came from a click or
		// from the shortcut.
		iBtnDisableExecHistory.setSelected(vDebugMode);
		
		// vDebugMode is final so the anonymous SwingWorker can read it. The two history buttons
		// are enabled or disabled inside the worker's construct.
		SwingWorker w = new SwingWorker() {
			 public Object construct() {
				 iBtnClearExecHistory.setEnabled(vDebugMode);
				 iBtnMatrixExecHistory.setEnabled(vDebugMode);
				return null;
			 }};
		w.start();
	}
	
	
	/**
	 * Moves back one section. It does nothing on the first section, and otherwise follows the same
	 * rebuild sequence as the forward move.
	 */
	public void functionCTRL_sxPerformed() {
		if (iQuestionPanel.getSectionObject().isFirstSection()) return;
	    iTreeSelectionListenerEnabled = false;
		iRuntime.clearAllMsgT();
		if (XmlUtility.isLogRuntimeEnabled()) {
			XmlUtility.out("FORM TREE PANEL " + "functionCTRL_sxPerformed_Indietro" + "()");
		}
        /* se interrotto dall'utente deve uscire senza fare la bacLoocUp */
        try {
            // Unlike the forward move, a failed save is ignored and the move back goes ahead. Only
            // a search request stops it.
            updateObjectFieldResponse(false);
            if (iRuntime.isSearchRequested()) {
                iRuntime.setSearchRequested(false);
                iTreeSelectionListenerEnabled = true;
                return;
            }
        } catch (UpdateResponseException e) {
        }
        
		try {
		    // The runtime steps back itself and returns the section that is now current.
		    UISectionObject vSecObj = iRuntime.backLoocUp();
			iPanelSection.remove(iQuestionPanel);
			iQuestionPanel = new UIQuestionPanel(iParentFrame, iMainFrame, this, vSecObj, iRuntime);
			iQuestionPanel.buildPanel();
			iLabelSectionName.setText(vSecObj.getDescrizioneEstesa());
			iLabelSectionName.setIcon(vSecObj.getSectionIcon());
			iLabelSectionName.invalidate();
			iLabelSectionName.repaint();
			iPanelSection.add(iQuestionPanel, java.awt.BorderLayout.CENTER);
	
			if (iTreePanel != null) {
				iPanelLeft.remove(iTreePanel);
				if (iContainer instanceof AbstractModulePanel) {	        		
					iTreePanel = new UITreePanel ((AbstractModulePanel)iContainer, iRuntime.getXmlTree(), true, true, TREE_PROPERTY, true, "Elenco Sezioni    ");
				} else {
					iTreePanel = new UITreePanel (null, iRuntime.getXmlTree(), true, true, TREE_PROPERTY, true, "Elenco Sezioni    ");
				}
	    	iTreePanel.expandAllTree();
				iTreePanel.addSelectionEventListener (this);
	
				// The row index is read before the tree is added, and the selection below runs
				// with the listener flag still false.
				int vRowVisible = iRuntime.getVisibleSectionCount();
				iPanelLeft.add(iTreePanel, 0);
	
				iTreePanel.getTree().setSelectionRow(vRowVisible);
				iTreePanel.getTree().scrollRowToVisible(vRowVisible);
			}
			
			setCustomButtons();
			this.invalidate();
			this.updateUI();
	
			iQuestionPanel.setFocusOnFirstQuestionGUI();
			if (iContainer instanceof UIG30Module) {
				((UIG30Module) iContainer).setFixedButtonStatus();
			}
		} catch (UIG30Exception ex) {
			LogManager.error(LogManager.LOGGER.G30, ex);
			showErrorMessage(ex.getMessaggi(), ex.getTitolo());
		}
		iTreeSelectionListenerEnabled = true;
	}
	
	/**
	 * Lets the runtime choose the next section to show, going through goToSection(null). It does
	 * nothing when the autocompletion button is disabled, so the shortcut follows the button's
	 * state.
	 */
	public void functionCTRL_APerformed() {
		if (!iBtnAutoCompletion.isEnabled()) return;
		iTreeSelectionListenerEnabled = false;
		try {
	        /* se interrotto dall'utente deve uscire senza fare la gotoSection(null) */
            updateObjectFieldResponse(false);
            if (iRuntime.isSearchRequested()) {
                iRuntime.setSearchRequested(false);
                iTreeSelectionListenerEnabled = true;
                return;
            }
			// A search requested while saving ends the method before the runtime is asked for a
			// section.
			UISectionObject vSecObj = iRuntime.goToSection(null);
			
			// When the returned section carries an HTML summary, the method restores the listener
			// and returns without changing the displayed section or tree.
			if (vSecObj.getHTMLRiepilogo() != null) {
				boolean vIsCompleto = false;
				if (vIsCompleto) {
					File vFileTmp = File.createTempFile("loocup", "");
					String vFilePath = vFileTmp.getCanonicalPath();
					vFilePath = vFilePath + ".html";
					vFileTmp.renameTo(FileUtility.getFile(vFilePath));
					FileUtility.write(vSecObj.getHTMLRiepilogo(), vFileTmp);
					BrowserLauncher.openURL(vFileTmp.getCanonicalPath());
				}
				iTreeSelectionListenerEnabled = true;
				return;
			}
			iPanelSection.remove(iQuestionPanel);
			iQuestionPanel = new UIQuestionPanel(iParentFrame, iMainFrame, this, vSecObj, iRuntime);
			iQuestionPanel.buildPanel();
			iLabelSectionName.setText(vSecObj.getDescrizioneEstesa());
			iLabelSectionName.setIcon(vSecObj.getSectionIcon());
			iLabelSectionName.invalidate();
			iLabelSectionName.repaint();
			iPanelSection.add(iQuestionPanel, java.awt.BorderLayout.CENTER);
	
			if (iTreePanel != null) {
				iPanelLeft.remove(iTreePanel);
				if (iContainer instanceof AbstractModulePanel) {	        		
					iTreePanel = new UITreePanel ((AbstractModulePanel)iContainer, iRuntime.getXmlTree(), true, true, TREE_PROPERTY, true, LangManager.getMessage("LAB.0240"));
				} else {
					iTreePanel = new UITreePanel (null, iRuntime.getXmlTree(), true, true, TREE_PROPERTY, true, LangManager.getMessage("LAB.0240"));
				}
	            iTreePanel.expandAllTree();
                iTreePanel.addSelectionEventListener(this);
				int vRowVisible = iRuntime.getVisibleSectionCount();
				iPanelLeft.add(iTreePanel, 0);
	
				iTreePanel.getTree().setSelectionRow(vRowVisible);
				iTreePanel.getTree().scrollRowToVisible(vRowVisible);
			}
			
			setCustomButtons();
			this.invalidate();
			this.updateUI();
	
			iQuestionPanel.setFocusOnFirstQuestionGUI();
			if (iContainer instanceof UIG30Module) {
				((UIG30Module) iContainer).setFixedButtonStatus();
			}
			// Unlike the forward move, a section message is shown as a dialog. The post-form rule
			// error is set on the last section and cleared otherwise.
			String vErrorMessage = iRuntime.getCurrSectionObject().getErrorMessageAndRemoveMsgNode();
            if (StringUtility.isNotEmpty(vErrorMessage)) {
                showErrorMessage(vErrorMessage, LangManager.getMessage("TIT.0043"));
                if (vSecObj.isLastSection()) {
                    iRuntime.setPostFormRuleExecutionErrorMessage(vErrorMessage);
                }
            } else {
                iRuntime.setPostFormRuleExecutionErrorMessage(null);
            }

            showMessage();

	    } catch (UpdateResponseException ex) {
	            if (!ex.isSearchRequested()) {
	                showErrorMessage(LangManager.getMessage("MSG.0188", ex.getMessage()), LangManager.getMessage("MSG.0002"));
	            }
	            ex.iQGui.setFocusOnInputField();
        } catch (UIG30Exception ex) {
			showErrorMessage(ex.getMessaggi(), ex.getTitolo());
			if (ex.getAbstracQuestionGui() != null) {
				ex.getAbstracQuestionGui().setFocusOnInputField();
	
			} else if (ex.getQuestionFocusOn() != null) {
				getQuestionPanel().getAbstractQuestionGui(ex.getQuestionFocusOn()).setFocusOnInputField();
			}
		} catch (IOException ex) {
			showErrorMessage(ex.getMessage(), LangManager.getMessage("TIT.0044"));
			// Se ho un errore di IO lo mostro e non blocco la sessione
		}
		// Not reached on the search-request return inside the try, which restores the listener
		// itself.
		iTreeSelectionListenerEnabled = true;
	}
	
	public void functionCTRL_BPerformed() {
		// Mostra la differenza (risposte rispetto a quelle iniziali)
		removeQuestionRedBorder();
	
		// A null result means no changed responses are returned and nothing is loaded. The red
		// borders are already gone either way.
		String vInput = iRuntime.getChangedResponses();
	    if (vInput != null) {
			iMainFrame.loadModuleFromXML(vInput);
	    }
	}
	
	/**
	 * Reports missing mandatory answers in one dialog, with one line per question text after a
	 * header. Focus then goes to the first listed question. A null or empty vector does nothing.
	 */
	public void setErrorQuestion(Vector aMandatoryQuestions) {
		if (aMandatoryQuestions != null			
				&& aMandatoryQuestions.size() > 0) {
			StringBuffer vErrMessage = new StringBuffer(LangManager.getMessage("MSG.0187")); 
			vErrMessage.append('\n');
			UIAbstractQuestionGUI vQuestionFocusOn = null;
			// For questions "Name" and "Age" the message is the header, a newline, then Name and
			// Age each on its own line.
			for (int i = 0; i < aMandatoryQuestions.size(); i++) {
				Element vDom = (Element) aMandatoryQuestions.elementAt(i);
				String vCodDom = vDom.attributeValue("Codice");
				String vTextDom = vDom.attributeValue("Testo");
				vErrMessage.append(vTextDom);
				vErrMessage.append("\n");
				UIAbstractQuestionGUI vQGui = iQuestionPanel.getAbstractQuestionGui(vCodDom);
				// Only the first element's GUI is remembered. If that question has no GUI in the
				// current panel, no field gets focus even when later ones do.
				if (i == 0) {
					vQuestionFocusOn = vQGui;
				}
			}
			
			showErrorMessage(vErrMessage.toString(), LangManager.getMessage("MSG.0002"));
			
			// After focusing, the scroll pane is scrolled so the question's container bounds are
			// visible.
			if (vQuestionFocusOn != null) {
				vQuestionFocusOn.setFocusOnInputField();
				if (iQuestionPanel.iScrollPaneQuestion != null) {
					iQuestionPanel.iScrollPaneQuestion.scrollRectToVisible(vQuestionFocusOn.getContainerBounds());
				}
			}
		}
	}
	
    /**
     * Compiles the form's rules through the runtime and reports the outcome. A success message is
     * shown only when no warning list came back and no exception occurred.
     */
    public void functionCTRL_EPerformed() {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        boolean vCompileOk = true;
        try {
            ArrayList vWarningList = iRuntime.buildRuleClass();
            // A null or empty list both count as success. A list with one warning or more gives a
            // warning dialog and suppresses the success message.
            if (! (vWarningList == null || vWarningList.isEmpty())) {
                vCompileOk = false;
                String vMsg = LangManager.getMessage("MSG.0002") + ": " + CfWebRuntimeException.getMessage(vWarningList);
                // The cursor is reset before each dialog so the wait cursor is not shown during
                // the dialog.
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                showWarningMessage(vMsg, LangManager.getMessage("MSG.0002"));
            }
        } catch (CfWebRuntimeException exc) {
            vCompileOk = false;
            String vErrorMsg = exc.getMessage();
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            showErrorMessage(vErrorMsg, LangManager.getMessage("MSG.0002"));
        }       
        if (vCompileOk) {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            showInfoMessage(LangManager.getMessage("MSG.0195"), LangManager.getMessage("MSG.0086"));
        }        
    }
	
	/**
	 * Tokenizes all rules of this form and opens the resulting matrix XML as a module. A
	 * CfWebRuntimeException is shown as an error and nothing is loaded.
	 */
	public void functionCTRL_WPerformed() {
		String vXmlMatriceTokensRegole = null;
		try {
			// The function input is a FUN/EXB call whose only non-empty values are the form's
			// type, parameter and code plus the trailing NFI. Its string form is what the runtime
			// receives.
			UIFunInputStructure vFunInput = new UIFunInputStructure("FUN", "EXB", "", "", iRuntime.getFormTipo(),
					iRuntime.getFormParametro(), iRuntime.getFormCodice(), "", "", "", "", "", "", "", "", "", "", "", "", "",
					"", "", "", "", "", "", "NFI");

			Chronograph.reset();
			Chronograph.start();
			// The static object cache is switched on only for the tokenizing call. It is switched
			// off again after the catch, so a CfWebRuntimeException also resets it.
			TelbetixUtility.OBJ_CACHE_ACTIVATE = true;
			vXmlMatriceTokensRegole = iRuntime.rulesTokenizeAll(vFunInput.toString());
			if (MainApplication.DEBUG) Chronograph.printAbsoluteTime("fine tokenizzazione regole");
		} catch (CfWebRuntimeException exc) {
			vXmlMatriceTokensRegole = null;
			showErrorMessage(exc.getMessage(), LangManager.getMessage("TIT.0046"));
		}
		TelbetixUtility.OBJ_CACHE_ACTIVATE = false;

		// A null result, from an exception or from the runtime, means nothing is loaded.
		if (vXmlMatriceTokensRegole != null) {
			iMainFrame.loadModuleFromXML(vXmlMatriceTokensRegole);
			if (MainApplication.DEBUG) Chronograph.printAbsoluteTime("caricata matrice");
		}
	}
	
    /**
     * Translates all rules of this form through the runtime and opens the resulting XML as a
     * module. The input is a FUN/HTM call built like the one in functionCTRL_WPerformed, without
     * the trailing NFI.
     */
    public void functionCTRL_GPerformed() {
        String vXmlTranslatedRules = null;
        CursorUtility.setWaitCursor(this);

        try {
            UIFunInputStructure vFunInput = new UIFunInputStructure("FUN", "HTM", "", "", iRuntime.getFormTipo(),
                    iRuntime.getFormParametro(), iRuntime.getFormCodice(), "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "");
            // Any error message already shown on the panel is cleared before translating.
            clearErrorMessage();
            vXmlTranslatedRules = iRuntime.rulesTranslateAll(vFunInput.toString());
        } catch (CfWebRuntimeException exc) {
            showErrorMessage(exc.getMessage(), LangManager.getMessage("TIT.0046"));
            vXmlTranslatedRules = null;
        }
        CursorUtility.setDefaultCursor(this);
        if (vXmlTranslatedRules != null) {
            iMainFrame.loadModuleFromXML(vXmlTranslatedRules);
        }
    }	
	
  /**
   * Enter behaves like the Next action. The result with required action 11 is returned even when
   * the move was skipped, for example on the last section or while a move is already running.
   */
  public G30EditResult functionENTERPerformed() {
    functionCTRL_dxPerformed();
    G30EditResult vResult = new G30EditResult();
    vResult.setRequiredAction(11);
    return vResult;
  }

	/**
	 * Writes the listener flag directly. Most navigation methods set it back to true on their
	 * normal exit whatever value was set here.
	 */
	public void setTreeSelectionEnabled(boolean aEnabled) {
		iTreeSelectionListenerEnabled = aEnabled;
	}


	/**
	 * Action for the clear-history button. Its constructor stores a Ctrl-based accelerator and the
	 * description.
	 */
	class ActionBtnExecHistory extends AbstractAction {
		private static final long serialVersionUID = 1L;
	
		/**
		 * The accelerator char is cast to an int key code and combined with CTRL_DOWN_MASK.
		 */
		public ActionBtnExecHistory(String text, Icon icon, String description, char accelerator) {
	        super(text, icon);
	        putValue(ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke(
	                (int)accelerator,java.awt.event.InputEvent.CTRL_DOWN_MASK));
	        putValue(SHORT_DESCRIPTION, description);
	    }
	
		public void actionPerformed(ActionEvent e) {
			functionCTRL_IPerformed();
		}
	}
	
	/**
	 * Action for the matrix button; its actionPerformed runs functionCTRL_HPerformed. It is built
	 * like ActionBtnExecHistory.
	 */
	class ActionBtnMatrixExecHistory extends AbstractAction {
		private static final long serialVersionUID = 1L;
	
		public ActionBtnMatrixExecHistory(String text, Icon icon, String description, char accelerator) {
	        super(text, icon);
	        putValue(ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke(
	                (int)accelerator,java.awt.event.InputEvent.CTRL_DOWN_MASK));
	        putValue(SHORT_DESCRIPTION, description);
	    }
	
		public void actionPerformed(ActionEvent e) {
			functionCTRL_HPerformed();
		}
	}
	
	/**
	 * Action for the Next button. The constructor sets only the name, icon and description; the
	 * accelerator argument is accepted but not stored.
	 */
	class ActionBtnNextSection extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		public ActionBtnNextSection(String text, Icon icon, String description, char accelerator) {
	        super(text, icon);
	        putValue(SHORT_DESCRIPTION, description);
	    }
	
		public void actionPerformed(ActionEvent e) {
			functionCTRL_dxPerformed();
		}
	}
	
	/**
	 * Action for the Previous button, built like ActionBtnNextSection. It runs
	 * functionCTRL_sxPerformed.
	 */
	class ActionBtnPrevSection extends AbstractAction {
		private static final long serialVersionUID = 1L;
	
		public ActionBtnPrevSection(String text, Icon icon, String description, char accelerator) {
	        super(text, icon);
	        putValue(SHORT_DESCRIPTION, description);
	    }
	
		public void actionPerformed(ActionEvent e) {
			functionCTRL_sxPerformed();
		}
	}
	
    /**
     * Metodo che setta in put il valore passato all'interno di un oggetto
     * StringBuffer passato
     * come parametro.
     * 
     * @param aString
     *            Stringa da scrivere
     * @param aDoc
     *            StringBuffer
     */
    private static void encodeString(String aString, StringBuffer aDoc) {
        // Escapes the text through dom4j's XMLWriter so markup characters come out as entities,
        // then re-escapes double quotes because the result sits inside a Fld="..." attribute. A
        // '|' becomes " e " because '|' is the column separator in Fld; a literal pipe would shift
        // every later column. Example: the value a|"b" is written as a e &quot;b&quot;. If the
        // writer throws, nothing is appended for this cell and the column stays empty.
        StringWriter iStrWriter = new StringWriter();
        // A fresh writer per call, so nothing from one cell's escaping carries over into the next.
        XMLWriter iXmlWriter = new XMLWriter(iStrWriter);

        try {
            iXmlWriter.write(aString);
        } catch (IOException exc) {
    	    // The failure is logged at info level with the string that could not be encoded.
    	    LogManager.info(UILoocUpRuntime.LOG_CODE, "UIXmlUtilities. Errore encoding XML della stringa: " + aString);
            return;
        }
        // StringWriter.getBuffer returns the writer's own buffer, so the loop reads the escaped
        // text without making a String copy.
        StringBuffer vBuffer = iStrWriter.getBuffer();

        // Scanning the escaped output character by character means the quote and pipe replacements
        // apply after the writer's own escaping.
        for (int i = 0; i < vBuffer.length(); i++) {
            char charAt = vBuffer.charAt(i);
            if (charAt == '"') {
                aDoc.append("&quot;");
            } else if (charAt == '|') {
                aDoc.append(" e ");
            } else {
                aDoc.append(charAt);
            }
        }
    }

}
