/*
 * Shows a form as a tabbed pane with one tab per visible section that the runtime reports, and
 * builds each section's question panel only when its tab is chosen. The constructor builds only
 * the first visible section's panel; the other tabs start empty. A change listener sends every tab
 * switch to selectionChanged. That method saves the answers of the section being left, returns to
 * iCurrSelectedIndex if saving fails, and otherwise builds the chosen section and makes it the
 * runtime's current section. The toolbar buttons, navigation methods and refresh all work on the
 * same pane, on iQuestionPanel and on iCurrSelectedIndex.
 */
package Telbetix.smeui.uiparg30;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.TreeEvent;
import Telbetix.smeui.uiparg30.guiPanel.UIAbstractQuestionGUI;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionPanel;
import Telbetix.smeui.uiparg30.guiPanel.UISectionObject;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.dom4j.Document;
import org.dom4j.Element;

public class UIFormTabbedPanel  extends UIAbstractFormPanel {

	private static final long serialVersionUID = -6263011628509135074L;
	/**
	 * Index of the last tab whose selection was accepted. selectionChanged goes back to it when
	 * leaving a section fails, and the first, previous, next and last moves count from it rather
	 * than from the pane's selected index. It starts at 0, which matches the first visible section
	 * built in the constructor.
	 */
	int iCurrSelectedIndex = 0;
	private JTabbedPane iTabbedPanel = null;
	/**
	 * Kept in a field so that selectionChanged can remove and re-add this same instance.
	 */
	private UIFormTabbedPanel_ChangeListener iChangeListener = null;

	/**
	 * If building any tab throws, the exception is logged and an "Error in creation" tab showing
	 * its message is added. In that case no change listener is attached. The toolbar and the pane
	 * are added in both cases.
	 */
	public UIFormTabbedPanel(MainGuiFrame aMainFrame, UILoocUpRuntime aRuntime, Window aParentFrame) {
		super(aMainFrame, aRuntime, aParentFrame);
		iTabbedPanel = new JTabbedPane();
		try {
			List vSectionList = iRuntime.getSections();
			boolean vFoundSectionVisible = false;
			// solo la prima sezione visibile viene costruita, le altre sezioni visibili
			// hanno un componente a NULL che viene costruito alla selezione del tab
			for (int i=0; i<vSectionList.size(); i++) {
				Element vSec = (Element)vSectionList.get(i);
				String vSecName = vSec.attributeValue("Testo");
				Element vProp = vSec.element("Proprieta");
				// A section with no Proprieta element counts as visible; otherwise VI must be
				// exactly "1". For example, VI="0" or a missing VI attribute gives no tab, so tab
				// indexes count visible sections only.
				if (vProp == null || "1".equals(vProp.attributeValue("VI"))) {
					if (!vFoundSectionVisible) {
						vFoundSectionVisible = true;//solo la prima
						// The section object comes from the runtime's getFirstSection, while the
						// tab title comes from the looped element vSec.
						UISectionObject vSecObj = iRuntime.getFirstSection();
						iQuestionPanel = new UIQuestionPanel(iParentFrame, iMainFrame, this, vSecObj, iRuntime);
						iQuestionPanel.buildPanel();

						iTabbedPanel.add(vSecName, iQuestionPanel);

						// Makes the runtime's current section match the shown tab before any
						// selection event happens.
						iRuntime.setCurrSectionObject(vSecObj);
					} else {// le successive vengono costruite alla selezione
						iTabbedPanel.add(vSecName, null);// aggiungo pannello nullo per tenere l'etichetta
					}
				}
			}
			// The listener is attached only after all tabs are added. Adding the first tab to an
			// empty JTabbedPane selects it and fires a change, which would otherwise run
			// selectionChanged during construction.
			iChangeListener = new UIFormTabbedPanel_ChangeListener(this);
			iTabbedPanel.addChangeListener(iChangeListener);

		} catch (Exception ex) {
			LogManager.error(LogManager.LOGGER.G30, ex);
			JPanel vPanel = new JPanel();
			JLabel vLabel = new JLabel(ex.getMessage());
			vPanel.add(vLabel);
			iTabbedPanel.add("Error in creation", vPanel);
		}
		addToolBarButtons();
		this.add(iTabbedPanel, BorderLayout.CENTER);
	}

	/**
	 * Adds buttons only when the runtime enables the "TB" function, and adds nothing otherwise.
	 * Each button is named after its icon key. Its tooltip is a LangManager text, or fixed text
	 * for the three XML-format buttons, followed by a shortcut hint. Most buttons call the
	 * matching public functionCTRL_ method of this panel.
	 */
	void addToolBarButtons() {
		if (iRuntime.isFunctionEnabled("TB")) {
			iBtnPrevCfg = new JButton(new ImageIcon(IconUtility.getIcon("G30_PREV_CFG")));
			iBtnPrevCfg.setName("G30_PREV_CFG");
			iBtnPrevCfg.setToolTipText(LangManager.getMessage("LAB.0227"));
			iBtnPrevCfg.addActionListener(new ChangeCfgActionListener(this));
			iToolBar.add(iBtnPrevCfg);
	
			iBtnNextCfg = new JButton(new ImageIcon(IconUtility.getIcon("G30_NEXT_CFG")));
			iBtnNextCfg.setName("G30_NEXT_CFG");
			iBtnNextCfg.setToolTipText(LangManager.getMessage("LAB.0228"));
			iBtnNextCfg.addActionListener(new ChangeCfgActionListener(this));
			iToolBar.add(iBtnNextCfg);
			iToolBar.addSeparator();
	
			iBtnFormStruct = new JButton(new ImageIcon(IconUtility.getIcon("G30_BTNFORMTREE")));
			iBtnFormStruct.setName("G30_BTNFORMTREE");
			iBtnFormStruct.setToolTipText(LangManager.getMessage("LAB.0333") + " (Ctrl+S)");
			iBtnFormStruct.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					functionCTRL_SPerformed();
				}
			});
			iToolBar.add(iBtnFormStruct);
			// serve il riepilogo ?
			iToolBar.addSeparator();
			iBtnResponsesGrid = new JButton(new ImageIcon(IconUtility.getIcon("G30_RIEPILOGO")));
			iBtnResponsesGrid.setName("G30_RIEPILOGO");
			iBtnResponsesGrid.setToolTipText(LangManager.getMessage("LAB.0119") + " (Ctrl+R)");
			iBtnResponsesGrid.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					functionCTRL_RPerformed();
				}
			});
			iToolBar.add(iBtnResponsesGrid);
			
			iToolBar.addSeparator();
			// bottoni primo precedente successivo e ultimo tab
			iBtnFirstSection = new JButton(new ImageIcon(IconUtility.getIcon("G30_FIRST_SEC")));
			iBtnFirstSection.setName("G30_FIRST_SEC");
			iBtnFirstSection.setToolTipText(LangManager.getMessage("LAB.0334") + " (Ctrl+F)");
			iBtnFirstSection.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					functionCTRL_FPerformed();
				}
			});
			iToolBar.add(iBtnFirstSection);
			iBtnPrevSection = new JButton(new ImageIcon(IconUtility.getIcon("G30_PREV_SEC")));
			iBtnPrevSection.setName("G30_PREV_SEC");
			iBtnPrevSection.setToolTipText(LangManager.getMessage("LAB.0335") + " (Ctrl+sx)");
			iBtnPrevSection.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					functionCTRL_sxPerformed();
				}
			});
			iToolBar.add(iBtnPrevSection);
			iBtnNextSection = new JButton(new ImageIcon(IconUtility.getIcon("G30_NEXT_SEC")));
			iBtnNextSection.setName("G30_NEXT_SEC");
			iBtnNextSection.setToolTipText(LangManager.getMessage("LAB.0336") + " (Ctrl+dx)");
			iBtnNextSection.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					functionCTRL_dxPerformed();
				}
			});
			iToolBar.add(iBtnNextSection);
			iBtnLastSection = new JButton(new ImageIcon(IconUtility.getIcon("G30_LAST_SEC")));
			iBtnLastSection.setName("G30_LAST_SEC");
			iBtnLastSection.setToolTipText(LangManager.getMessage("LAB.0337") + " (Ctrl+L)");
			iBtnLastSection.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					functionCTRL_LPerformed();
				}
			});
			iToolBar.add(iBtnLastSection);		

			iToolBar.addSeparator();
			iBtnXmlRiepilogo = new JButton(new ImageIcon(IconUtility.getIcon("G30_XML_RIEPILOGO")));
			iBtnXmlRiepilogo.setName("G30_XML_RIEPILOGO");
			iBtnXmlRiepilogo.setToolTipText(LangManager.getMessage("LAB.0338") + " (Ctrl+Q)");
			iBtnXmlRiepilogo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					functionCTRL_QPerformed();
				}
			});
			iToolBar.add(iBtnXmlRiepilogo);
			
			iToolBar.addSeparator();
			iBtnXmlRiepilogoEmu = new JButton(new ImageIcon(IconUtility
					.getIcon("G30_XML_RIEPILOGO_EMU")));
			iBtnXmlRiepilogoEmu.setName("G30_XML_RIEPILOGO_EMU");
			iBtnXmlRiepilogoEmu.setToolTipText("Riepilogo come XML formato Emulatore (Ctrl+Y)");
			iBtnXmlRiepilogoEmu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					functionCTRL_YPerformed();
				}
			});
			iToolBar.add(iBtnXmlRiepilogoEmu);
			
			iBtnXmlRiepilogoStd = new JButton(new ImageIcon(IconUtility
					.getIcon("G30_XML_RIEPILOGO_STD")));
			iBtnXmlRiepilogoStd.setName("G30_XML_RIEPILOGO_STD");
			iBtnXmlRiepilogoStd.setToolTipText("Riepilogo come XML formato Standard (Ctrl+X)");
			iBtnXmlRiepilogoStd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					functionCTRL_XPerformed();
				}
			});
			iToolBar.add(iBtnXmlRiepilogoStd);

			iBtnXmlRiepilogoG30 = new JButton(new ImageIcon(IconUtility
					.getIcon("G30_XML_RIEPILOGO_G30")));
			iBtnXmlRiepilogoG30.setName("G30_XML_RIEPILOGO_G30");
			iBtnXmlRiepilogoG30.setToolTipText("Riepilogo come XML formato larghezza fissa (Ctrl+U)");
			iBtnXmlRiepilogoG30.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					functionCTRL_UPerformed();
				}
			});
			iToolBar.add(iBtnXmlRiepilogoG30);
		}
	}

	public String getResponseAsXml() {
		return null;
	}

	/**
	 * While this runs, the listener is off, because the setSelectedIndex calls that undo a switch
	 * would otherwise call this method again; it is re-added at the end.
	 */
	public void selectionChanged(ChangeEvent e) {
		// 1) read della risposta dalla domanda corrente
		// 2) se non ok messaggio risposta non valida e ritorno al tab corrente
		// 3) creo la nuova sezione e la aggiungo al pannello
		// aa) se creazione non ok metto un messaggio al posto della domanda in una nuova TAB
		iTabbedPanel.removeChangeListener(iChangeListener);
		boolean vError = false;
		try {
			// iQuestionPanel is still the panel of the section being left, so this reads its
			// answers. A pending search request is cleared and treated as an error: the tab
			// reverts and no new section is built.
			updateObjectFieldResponse(false);
			if (iRuntime.isSearchRequested()) {
				iRuntime.setSearchRequested(false);
				iTabbedPanel.setSelectedIndex(iCurrSelectedIndex);
				vError = true;
			}
		} catch (UpdateResponseException ex) {
			vError = true;
			// The error dialog appears only when the exception was not caused by a search request.
			// Either way the tab reverts and focus goes to the question GUI carried by the
			// exception.
			if (!ex.isSearchRequested()) {
				showErrorMessage(LangManager.getMessage("MSG.0188", ex.getMessage()),
						LangManager.getMessage("MSG.0002"));
			}
			iTabbedPanel.setSelectedIndex(iCurrSelectedIndex);
			ex.iQGui.setFocusOnInputField();
		}

		if (!vError) {
			removeQuestionRedBorder();
			Vector vMandatoryQuestion = null;
			if (vMandatoryQuestion != null) {
				setErrorQuestion(vMandatoryQuestion);
				iTabbedPanel.setSelectedIndex(iCurrSelectedIndex);
			} else {
				// The pane has already changed its selection before firing, so this is the tab the
				// user just chose.
				int vSelectedIndex = iTabbedPanel.getSelectedIndex();
				// The runtime's getSection(int) counts only the visible sections, as the tabs do.
				Element vNewSec = iRuntime.getSection(vSelectedIndex);
				boolean vErrorFound = false;
				try {					
					UISectionObject vSecObj = new UISectionObject(vNewSec, iRuntime);
					// The runtime's current section switches before the panel is built. If the
					// build then throws, the runtime keeps the new section while iQuestionPanel
					// keeps the previous panel.
					iRuntime.setCurrSectionObject(vSecObj);
					UIQuestionPanel vQuestionPanel = new UIQuestionPanel(iParentFrame, iMainFrame,
							this, vSecObj, iRuntime);
					vQuestionPanel.buildPanel();
					iQuestionPanel = vQuestionPanel;
				} catch (Exception ex) {
					LogManager.error(LogManager.LOGGER.G30, ex);
					JPanel vPanel = new JPanel();
					JLabel vLabel = new JLabel(ex.getMessage());
					vPanel.add(vLabel);
					iTabbedPanel.add("Error in creation", vPanel);
					vErrorFound = true;
				}
				if (!vErrorFound) {
					// If the chosen tab is the last one, the new panel is appended and the old tab
					// removed, so it ends up at the same index. For example, with 3 tabs and index
					// 2: adding makes 4 tabs with the new one at 3, and remove(2) shifts it to 2.
					// Any other tab has its component and title replaced in place.
					if (iTabbedPanel.getTabCount() == vSelectedIndex + 1 ) {
						iTabbedPanel.add(vNewSec.attributeValue("Testo"), iQuestionPanel); 
						iTabbedPanel.remove(vSelectedIndex);
					} else {
						iTabbedPanel.setComponentAt(vSelectedIndex, iQuestionPanel);
						iTabbedPanel.setTitleAt(vSelectedIndex, vNewSec.attributeValue("Testo"));
					}
				}
				try {
					if (iContainer instanceof JDialog) {
					}
				} catch (Exception exc) {
					LogManager.error(LogManager.LOGGER.G30, exc);
				}
				iQuestionPanel.setFocusOnFirstQuestionGUI();
				// Updated only on this successful path, so later reverts and navigation start from
				// this tab.
				iCurrSelectedIndex =  vSelectedIndex;
			}
		}
		iTabbedPanel.addChangeListener(iChangeListener);
	}

	public void clearResponse() {
		iRuntime.clearResponse();
	}

	public int getQuestionPanelType() {
		return 10;
	}

	public JComponent getGraphicalComponent() {
		return iTabbedPanel;
	}

	/**
	 * Only refresh types 0 and 1 do anything; other values are ignored.
	 */
	public void refresh(int aRefreshType) {
		if (aRefreshType == 0 || aRefreshType == 1) {
			if (XmlUtility.isLogRuntimeEnabled()){
				XmlUtility.out("UIFormTabbedPanel ");
			}
			// Looks the shown section up again by its code. If the runtime no longer has it, the
			// no-argument getSection is used instead.
			String vSecCode = iQuestionPanel.getSectionCode();
			Element vXmlSection = iRuntime.getSection(vSecCode);
			if (vXmlSection == null) { // NON TROVA LA SEZIONE CORRENTE, PROBABILMENTE SARA' STATA CAMBIATA
				vXmlSection = iRuntime.getSection();
			}
			try {
				// ricostruisce il pannello della sezione corrente
				UISectionObject vSecObj = new UISectionObject(vXmlSection, iRuntime);
				UIQuestionPanel vNewPanel = new UIQuestionPanel(iParentFrame, iMainFrame, this,
						vSecObj, iRuntime);
				vNewPanel.buildPanel();
				int vSelIndex = iTabbedPanel.getSelectedIndex();
				// Called while iQuestionPanel still points to the old panel, before the swap
				// below.
				setOldScrollBarValue();
				iQuestionPanel = vNewPanel;
				iTabbedPanel.setComponentAt(vSelIndex, iQuestionPanel);
				iTabbedPanel.setTitleAt(vSelIndex, vXmlSection.attributeValue("Testo"));
				setCustomButtons();
				iQuestionPanel.setFocusAndScroll(iFocusableQuestion);
				if(iQuestionPanel.iScrollPaneQuestion!=null){
					// Deferred with invokeLater so the scroll position is set after the events
					// already queued by the component swap have been handled.
					SwingUtilities.invokeLater( new Runnable() {
						public void run() {
							setScrollPos();
						}
					});
				}
				try {
					// Shows any error message from the runtime's current section under the
					// MSG.0243 title, then calls showMessage. Exceptions here are ignored, so the
					// rebuilt panel stays.
					String vMsg = iRuntime.getCurrSectionObject().getErrorMessageAndRemoveMsgNode();
					if(StringUtility.isNotEmpty(vMsg)){
						showErrorMessage(vMsg,LangManager.getMessage("MSG.0243"));
					}
					showMessage();
				} catch (Exception e) {
				}
				
				// Runs even when showing the messages failed, because that inner try swallows the
				// exception.
				iRuntime.clearAllMsgT();
			} catch (Exception exc) {
				LogManager.error(LogManager.LOGGER.G30, exc);
			}
		}
	}

	public int getFormType() {
		return 10;
	}

	public void pageUp() {
		iQuestionPanel.pageUp();
	}

	public void pageDown() {
		iQuestionPanel.pageDown();
	}

	/**
	 * Selecting a tab fires selectionChanged, so each move still saves and checks the current
	 * section first and may be reverted. Here the move to tab 0 happens only when another tab is
	 * current.
	 */
	public void functionCTRL_FPerformed() {
		if(iCurrSelectedIndex > 0){
			iTabbedPanel.setSelectedIndex(0);
		}
	}

	/**
	 * Moves to the previous tab; nothing happens on the first tab.
	 */
	public void functionCTRL_sxPerformed() {
		if(iCurrSelectedIndex > 0){
			iTabbedPanel.setSelectedIndex(iCurrSelectedIndex -1);
		}
	}

	/**
	 * Otherwise the container must implement ActionEnterInterface; it is told about ENTER, and
	 * then the superclass result is returned.
	 */
	public G30EditResult functionENTERPerformed() {
		// In table management with saving allowed the module asks this panel for ENTER's result:
		// ENTER saves, as in the G30 form panel, instead of handing ENTER back to the module.
		if (iContainer instanceof UIG30Module && iRuntime.isTableManagement()
				&& (iRuntime.isBtnSaveAsEnabled() || iRuntime.isBtnSaveEnabled())) {
			return functionSavePerformed();
		}
		((ActionEnterInterface)iContainer).actionEnterRequested(null);
		return super.functionENTERPerformed();
	}
	
	/**
	 * Asks the main frame to open the form's structure tree. The structure document is attached
	 * only when the input's getTipoOggetto1 value is "L-" or the form XML has a Righe element. In
	 * that case the request string is written into the root's Service element as the Funzione
	 * attribute, and the whole document becomes the input. Otherwise the input is the empty
	 * string.
	 */
	public void functionCTRL_SPerformed() {
		removeQuestionRedBorder();
		String vInput = "";
		Document vDocForm = null;
		if (StringUtility.equals(iRuntime.getFunInput().getTipoOggetto1(), "L-") ||
			iRuntime.getXmlForm().element("Righe") != null) {
			vDocForm = iRuntime.getXmlFormStruct();
		}
		UIFunInputStructure vFunInput = new UIFunInputStructure("FUN", "TRE", "*CFQSED", "", 
			iRuntime.getFormTipo(), iRuntime.getFormParametro(), 
			iRuntime.getFormCodice(), "", "", "", "", "", 
			"", "", "", "", "", "", "", "", 
			"", "", "", "", "", "", "");
		if (vDocForm != null) {
			String vFunStr = vFunInput.toString();
			// Expects the structure document's root to have a Service child; without one this line
			// throws a NullPointerException.
			vDocForm.getRootElement().element("Service").addAttribute("Funzione", vFunStr);
			vInput = vDocForm.asXML();
		}
		vFunInput.setInput(vInput);
		TreeEvent vTreeEvent = new TreeEvent(this, vFunInput, false, iRuntime.getXmlFormAsDocument());
		iMainFrame.guiActionRequested(vTreeEvent, true);
	}

	/**
	 * Moves to the next tab only if there is one. For example, with 4 tabs and iCurrSelectedIndex
	 * 3, nothing happens.
	 */
	public void functionCTRL_dxPerformed() {
		if(iCurrSelectedIndex + 1 < iTabbedPanel.getTabCount()){
			iTabbedPanel.setSelectedIndex(iCurrSelectedIndex + 1);
		}
	}

	/**
	 * Jumps to the last tab, but only when the current tab is not already last. For example, with
	 * 4 tabs and index 1, tab 3 is selected.
	 */
	public void functionCTRL_LPerformed() {
		if(iCurrSelectedIndex + 1 < iTabbedPanel.getTabCount()){
			iTabbedPanel.setSelectedIndex(iTabbedPanel.getTabCount() -1);
		}
	}

	/** le vector contains a xml node objects */
	public void setErrorQuestion(Vector aMandatoryQuestions) {
		// A null or empty vector does nothing. Otherwise each question adds a line of the form
		// "LAB.0061 text <section>: <question text>" under the MSG.0187 header. The section label
		// is its Testo, or its Codice when Testo is empty, and the prefix is left out when no
		// section element is found.
		if (aMandatoryQuestions != null && aMandatoryQuestions.size() > 0) {
			StringBuffer vErrMessage = new StringBuffer(LangManager.getMessage("MSG.0187"));
			vErrMessage.append('\n');
			UIAbstractQuestionGUI vQuestionFocusOn = null;
			for (int i = 0; i < aMandatoryQuestions.size(); i++) {
				Element vDom = (Element)aMandatoryQuestions.elementAt(i);
				Element vParent = UILoocUpRuntime.getSectionElement(vDom);
				if (vParent != null) {
					vErrMessage.append(LangManager.getMessage("LAB.0061"));
					vErrMessage.append(" ");
					String vTesto = vParent.attributeValue("Testo");
					if (StringUtility.isEmpty(vTesto)) {
						vTesto = vParent.attributeValue("Codice");
					}
					vErrMessage.append(vTesto);
					vErrMessage.append(": ");
				}
				String vCodDom = vDom.attributeValue("Codice");
				String vTextDom = vDom.attributeValue("Testo");
				vErrMessage.append(vTextDom);
				vErrMessage.append("\n");

				// Questions are looked up by Codice in the current panel only, so a question from
				// another section gives null.
				UIAbstractQuestionGUI vQGui = iQuestionPanel.getAbstractQuestionGui(vCodDom);
				if (XmlUtility.isLogRuntimeEnabled()) {
					if (vQGui != null) {
						LogManager.info(UILoocUpRuntime.LOG_CODE, "trovata domanda -codice=" + vCodDom + " testo=" + vQGui.getQuestionObj().getQuestionText());
					}
				}
				// Only the first listed question receives focus. If it is not on the current
				// panel, no focus is set, even when later questions are found.
				if (i == 0) {
					vQuestionFocusOn = vQGui;
				}
			}
			showErrorMessage(vErrMessage.toString(), LangManager.getMessage("MSG.0002"));
			if (vQuestionFocusOn != null) {
				vQuestionFocusOn.setFocusOnInputField();
				if(iQuestionPanel.iScrollPaneQuestion!=null){
					// Scrolls the first question's bounds into view, but only when the panel has a
					// scroll pane.
					iQuestionPanel.iScrollPaneQuestion.scrollRectToVisible(vQuestionFocusOn.getContainerBounds());
				}
			}
		}
	}
	
	/**
	 * Forwards every state change of the tab pane to the adaptee's selectionChanged.
	 */
	class UIFormTabbedPanel_ChangeListener implements ChangeListener {
		UIFormTabbedPanel iAdaptee = null;

		public UIFormTabbedPanel_ChangeListener(UIFormTabbedPanel aAdaptee) {
			iAdaptee = aAdaptee;
		}

		public void stateChanged(ChangeEvent e) {
			iAdaptee.selectionChanged(e);
		}
	}

}
