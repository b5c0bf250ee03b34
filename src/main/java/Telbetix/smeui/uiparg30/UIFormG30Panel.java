/*
 * Hosts the G30 question form and turns toolbar and keyboard functions into calls on the shared
 * runtime. The constructor and refresh(0) build a UIQuestionPanel from the runtime's current
 * section, and setQuestionPanel can replace it; iQuestionPanel is the one panel every handler
 * works on. Enter picks a save flow from runtime flags: copy, save-as, plain save, or exit in view
 * mode. Each save flow writes the field values into the responses, stops if a search was
 * requested, checks mandatory answers and then post rules, and only then calls the runtime. It
 * returns a G30EditResult whose action code depends on iActionAfter5250Control or on the exception
 * caught.
 */
package Telbetix.smeui.uiparg30;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UIDialogSave;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uidatastructure.XmlHelp;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.ProgramCallEvent;
import Telbetix.smeui.uiparg30.guiPanel.UIAbstractQuestionGUI;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionObject;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionPanel;
import Telbetix.smeui.uiparg30.guiPanel.UISectionObject;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * <p>Description: Form base sezioni G30</p>
 *
 */
public class UIFormG30Panel extends UIAbstractFormPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the document given by setCfgList or setRecordList, whichever was called last;
	 * getCfgList returns it.
	 */
	private Document iCfgList = null;
    
    /**
     * Costruttore
     */
    public UIFormG30Panel(MainGuiFrame aMainFrame, UILoocUpRuntime aRuntime
    			 , Window aParentFrame) throws UIG30Exception {
        super(aMainFrame, aRuntime, aParentFrame);

        // The panel is built from the runtime's current G30 section and filled by buildPanel
        // before it is added to the center.
        iQuestionPanel = new UIQuestionPanel(aParentFrame, aMainFrame, this, iRuntime.getG30Section(),iRuntime); 
        iQuestionPanel.buildPanel();
        add(iQuestionPanel, BorderLayout.CENTER);

        // Runs after iQuestionPanel exists, so the toolbar is filled once the form content is in
        // place.
        addToolBarButtons();
    }
    
    
    
    @Override
    void addToolBarButtons() {
        // The previous, next and structure buttons are created only when the runtime enables the
        // "TB" function; otherwise this method adds nothing and does not assign the button fields.
        if (iRuntime.isFunctionEnabled("TB")) {
	        iBtnPrevCfg = new JButton(new ImageIcon(IconUtility.getIcon("G30_PREV_CFG")));      
	        iBtnPrevCfg.setName("G30_PREV_CFG");
	        iBtnPrevCfg.setToolTipText(LangManager.getMessage("LAB.0241"));
	        // Previous and next each get their own ChangeCfgActionListener on this panel; the
	        // names set above are the only difference between the two buttons visible here.
	        iBtnPrevCfg.addActionListener(new ChangeCfgActionListener(this));
	        iToolBar.add(iBtnPrevCfg);
	
	        iBtnNextCfg = new JButton(new ImageIcon(IconUtility.getIcon("G30_NEXT_CFG")));      
	        iBtnNextCfg.setName("G30_NEXT_CFG");
	        iBtnNextCfg.setToolTipText(LangManager.getMessage("LAB.0242"));
	        iBtnNextCfg.addActionListener(new ChangeCfgActionListener(this));
	        iToolBar.add(iBtnNextCfg);
	        
	        iToolBar.addSeparator();
	        
	        iBtnFormStruct = new JButton(new ImageIcon(IconUtility.getIcon("G30_BTNFORMTREE")));      
	        iBtnFormStruct.setName("G30_BTNFORMTREE");
	        iBtnFormStruct.setToolTipText(LangManager.getMessage("LAB.0229")+" (Ctrl+S)");
	        // The click goes to functionCTRL_SPerformed, the same handler that the Ctrl+S shown in
	        // the tooltip names.
	        iBtnFormStruct.addActionListener(new java.awt.event.ActionListener() 
	        {
	        	@Override
	    	    public void actionPerformed(java.awt.event.ActionEvent e)
	        	{
	        		functionCTRL_SPerformed();
	        	}
	        });
	        iToolBar.add(iBtnFormStruct);

        }
    }



    public void clearResponse() {
        // Only the runtime's responses are cleared; nothing is redrawn here, so the form shows the
        // change only after a refresh.
        iRuntime.clearResponse();
    }

	@Override
	public void pageUp() {
	    // Paging does nothing until a question panel exists.
	    if (iQuestionPanel == null) {
	        return ;
	    }
        iQuestionPanel.pageUp();
	}

	@Override
	public void pageDown() {
	    if (iQuestionPanel == null) {
	        return ;
	    }
        iQuestionPanel.pageDown();
	}
    
	/**
     * Imposta il form da visualizzare
     * 
     * @param aQuestionPanel pannello di domande
     */
    public void setQuestionPanel(UIQuestionPanel aQuestionPanel) {
        // The old panel is removed first so that two panels are never added at once; the new one
        // is added without a constraint and without revalidation.
        if (iQuestionPanel != null) {
            remove(iQuestionPanel);
        }
        iQuestionPanel = aQuestionPanel;
        add(aQuestionPanel);
    }
    
    /**
	 * @return pannello di domande attualmente visualizzato
	 */
	public UIQuestionPanel getSelectedQuestionPanel() {
		return iQuestionPanel;
	}


    @Override
    public void refresh(int aRefreshType) {

        if (XmlUtility.isLogRuntimeEnabled()) {
            XmlUtility.out("UiFormG30 panel. refresh");
        }
        
        //se aRefreshType = 1 permette di aggiorare le immagini del form in quanto
        //se un campo GUI è stato ricalcolato/azzerato ma non ricostruisco tuti i panel
        //le immagini del form non sono visualizzate correttamente.
        if (aRefreshType == 0) {
            // The replacement is fully built before the old panel is removed, so if building
            // throws, the old panel stays in place and the exception is only logged.
            try {
                UISectionObject vSecObj = iRuntime.getG30Section();
                UIQuestionPanel vNewPanel = new UIQuestionPanel(iParentFrame, iMainFrame, this, vSecObj,iRuntime);
                vNewPanel.buildPanel();
                remove(iQuestionPanel);
                iQuestionPanel = vNewPanel;
                add(iQuestionPanel);
            }
            catch(Exception exc) {
	            LogManager.error(LogManager.LOGGER.G30, exc);
            }
        }
        
        // Type 0 rebuilds the panel and type 1 keeps it; both then reload the response images and
        // redo the layout. Any other value, for example 2, skips both steps and only shows the
        // message and sets focus.
        if (aRefreshType == 0 || aRefreshType == 1) {
        	
        	if (iQuestionPanel != null)
        	{
        		iQuestionPanel.loadResponsesImages();
        	}

            // Invalidating and calling updateUI makes the layout and look pick up the new or
            // updated panel.
            invalidate(); 
            updateUI();
        }
        
		//mostra il messaggio se presente
		if (iContainer instanceof UIG30Module) {
			showMessage();
		}
		else {
			showMessage();
		}

		// A question stored in iFocusableQuestion takes priority and is also scrolled into view;
		// otherwise focus goes to the first question.
		if (iQuestionPanel != null) {
		    // se impostato sposta il focus sulla domanda richiesta
			if (iFocusableQuestion != null) {
			    iQuestionPanel.setFocusAndScroll(iFocusableQuestion);
			}
			else {
				iQuestionPanel.setFocusOnFirstQuestionGUI();
			}				
		}
		else {
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out("UIFormG30Panel.refresh pannello NULLO!!!!!!!!!!!!!! ");
		}
	}

    public int getFormType() {
    	return 12;
    }

	@Override
	public void functionCTRL_MPerformed() {
		// non fa niente
	}

	@Override
	public void functionCTRL_RPerformed() {
		// non fa niente
	}

	@Override
	public void functionCTRL_UPerformed() {
        // Returns early while the runtime is waiting for an answer from a called program.
        // Otherwise it shows the response XML in the debug viewer under a wait cursor.
        if (iRuntime.isWaitingProgramCallResponse()) {
            // modulo dialog già attivo (attesa di risposta dal programma).
            return ;
        }
        
        CursorUtility.setWaitCursor(iMainFrame);
		String vXmlRisposta = iRuntime.getXmlResponseAsFixedString();
		XmlDebug vDbg =  new XmlDebug();
		vDbg.showXml(vXmlRisposta);
        CursorUtility.setDefaultCursor(iMainFrame);
	}

    @Override
    public G30EditResult functionENTERPerformed() {
        
        // A pending message from the last control makes Enter return action 0 without saving
        // anything.
        G30EditResult vResult = new G30EditResult();
        if (iMessageAfterControl != null ) {
            vResult.setRequiredAction(0);
            return vResult;
        }

        // di default torna al programma dopo la modifica dell'elemento visualizzato
        int vAction = 10;
        vResult.setRequiredAction(vAction);
        // A form hosted in a UIG30Dialog always gets action 11 and no save, even when it is
        // editable. A form where neither save nor save-as is enabled takes the view-mode exit,
        // which returns 10.
        if (iContainer instanceof UIG30Dialog) {
            vAction = 11;
            vResult.setRequiredAction(vAction);
        }
        // se editabile salva. 
        else if (!iRuntime.isBtnSaveAsEnabled() && !iRuntime.isBtnSaveEnabled()) {
        	// modalità non editabile.
        	vResult = functionStartFlussiVisualizzazionePerformed();
        } else {
        	// Among editable forms, a table-element copy comes first, then a new configuration
        	// (save-as with the Enter flag), then a plain save.
        	if (iRuntime.isCopyOfTableElement()) {
                vResult = functionCopyPerformed();
            }
	        // se new configuration attiva salva as (ma genera una nuova configurazione utilizzando il campo codice1)  
	        else if (iRuntime.isNewCfg()) {
	            // salva una nuova configurazione
	            vResult = functionSaveAsPerformed(true) ;
	        }
	        else {
	            vResult = functionSavePerformed();
	        }
        }
        return vResult;
    }

    @Override
    public G30EditResult functionSaveAsPerformed() {
        return functionSaveAsPerformed(false);
    }

    /**
     * aAfterEnterKeyPressed is true only when Enter triggers a save-as for a new configuration.
     * That flag enables the dialog-free branch below.
     */
    private G30EditResult functionSaveAsPerformed(final boolean aAfterEnterKeyPressed) 
    {
        boolean vIsActionSavedExecuted = false;

        // Action 11 is the result whenever no later step changes it: search requested, a
        // validation failure, a dialog cancelled with null, or a control that failed.
        final int DEFAULT_ACTION = 11;
        
        int vAction = DEFAULT_ACTION;
        G30EditResult vResult = new G30EditResult();
        vResult.setRequiredAction(vAction);

        if (iRuntime.isBtnSaveAsEnabled()) {
            try {
                // Copies the on-screen values into the responses. It can throw
                // UpdateResponseException, which the first catch below handles.
                updateObjectFieldResponse(false);

                // The search flag is reset so that the next attempt saves normally; the form keeps
                // action 11.
                if (iRuntime.isSearchRequested()) {
                    // ricerca richiesta: abbandona il salvataggio
                    iRuntime.setSearchRequested(false);
					return vResult;
                }
                
	            // Old red borders are removed so that only the errors from this attempt stay
	            // highlighted.
	            removeQuestionRedBorder();

	            // controllo campi obbligatori vuoti
	            Vector vQstWithError = iRuntime.controlMandatoryResponse();
	            // Post rules run only when no mandatory answer is missing. Each kind of failure
	            // marks its own questions and leaves the action at 11.
	            if (vQstWithError != null) {
	                setErrorQuestion(vQstWithError);
	            }
	            else {
		            // controllo regole di validazione campi post controllo
		            vQstWithError = iRuntime.executeAllQuestionPostRules();
		            if (vQstWithError != null) {
		                setQuestionErrRule(vQstWithError);
		            }
		            else {
	                    Element vSaveAsResponse = null;
	                    
		            	iRuntime.getSaveInfoCurrCfg().getCodice1();
		            	
		                // This branch applies only after Enter, when the call's second object code
		                // starts with "*NEW;" and the input parameter starts with "K1.". In that
		                // case no save dialog appears.
		                if(aAfterEnterKeyPressed && 
		                   StringUtility.startsWith(iRuntime.getCodiceOggetto2Chiamata(), "*NEW;") &&
		                   StringUtility.startsWith(iRuntime.getFunInput().getParametro(), "K1."))
		                {
		                    //get SaveInfo
		                    Element vElementSaveInfo = iRuntime.getSaveInfo();
		                    UISaveInfo vSaveInfo = new UISaveInfo(vElementSaveInfo);
		                     // The code is the parameter after its first three characters; for
		                     // example "K1.ABC" gives codice1 "ABC".
		                     vSaveInfo.setCodice1(iRuntime.getFunInput().getParametro().substring(3));
		                     Boolean vNewMode = true;
		                    if(vNewMode)
		                    {
		                        // The action after the control, with argument 4, runs only when
		                        // the runtime reports a successful control. Otherwise nothing
		                        // counts as saved and the result keeps action 11.
		                        iRuntime.execute5250Control_NEW(vSaveInfo);
		                        if(iRuntime.iEsitoControllo5250) {
		                        	iRuntime.execute5250ActionAfterControl(vSaveInfo, 4); 
		                        	vIsActionSavedExecuted = true;
		                        }
		                        else
		                            vIsActionSavedExecuted = false;
		                    }
		                    else
		                    {
		                        vSaveAsResponse = iRuntime.saveAs(vSaveInfo);
		                        vIsActionSavedExecuted = true;
		                    }
		                    
		                }
		                else
        	            {
	                        //get SaveInfo
	                        Element vElementSaveInfo = iRuntime.getSaveInfo();
	
	                        UISaveInfo vSaveInfo = new UISaveInfo(vElementSaveInfo);
	                        
	                        // When the call has no second object code, a key remembered from an
	                        // earlier attempt is put back into the dialog.
	                        if (iRuntime.getFunInput() != null && 
	                        	StringUtility.isEmpty(iRuntime.getFunInput().getCodiceOggetto2()) &&  getKey1CodeBeforeControl()!=null) 
	                        {
	                            vSaveInfo.setCodice1(getKey1CodeBeforeControl());
	                        }
	                        
	                        //show DialogSave
	                        vSaveInfo.setActionRequired(41);
	                        UIDialogSave vDlgSave = new UIDialogSave(iMainFrame, vSaveInfo);
	                        
	                        vSaveInfo = vDlgSave.getResponse();
	                        if (vSaveInfo != null) {
	                            // Uscita senza salvataggio
	                            if (vSaveInfo.getExitWithoutSave()) {
                                    // libera configurazione in modalita no save.
                                    iRuntime.freeCfgLock();

                                    vResult.setRequiredAction(10);
                                    return vResult;
	                            }
	
	                            // The chosen code is remembered so that a retry after a failed
	                            // control shows it again.
	                            if (iRuntime.getFunInput() != null && 
	                            		StringUtility.isEmpty(iRuntime.getFunInput().getCodiceOggetto2()) && 
	                            		StringUtility.isNotEmpty(vSaveInfo.getCodice1())) 
	                            {
	                                setKey1CodeBeforeControl(vSaveInfo.getCodice1());
	                            }
	                            //salvataggio vero e proprio
		                        vSaveAsResponse = iRuntime.saveAs(vSaveInfo);
		                        vIsActionSavedExecuted = true;
	                        }
                        }
                        
                        // After a save, the runtime's iActionAfter5250Control decides the outcome.
                        // With 0, any Messaggio element is shown as a confirmation, the lock is
                        // freed and the action becomes 10. With 2, the form is rebuilt through
                        // refresh(0) and the action stays 11. Any other value keeps 11.
                        if (vIsActionSavedExecuted) {
                            if (MainApplication.DEBUG && vSaveAsResponse != null) {
                                LogManager.info(UILoocUpRuntime.LOG_CODE, "UIFormG30Panel - risposta dopo salvataggio=" + vSaveAsResponse.asXML() );
                            }
                            //mostra msg
                            if (iRuntime.iActionAfter5250Control == 0) {
                                if (vSaveAsResponse != null && vSaveAsResponse.element("Messaggio") != null) {
                                    Element vMsg = vSaveAsResponse.element("Messaggio");
                                    showAS400ErrorMessage(vMsg, LangManager.getMessage("LAB.0013"));//conferma
                                }
                                vAction = 10;
                                iRuntime.freeCfgLockAfterNewTableElement();
                            }
                            else if (iRuntime.iActionAfter5250Control == 2) {
                                vAction = 11;
                                refresh(0);
                            }
                        }
                    }
	            }
	        }
	        catch( UpdateResponseException ex ){
                // If the exception asks for a search, focus goes to the field it carries;
                // otherwise an error message is shown. The action stays 11 in both cases.
                if (!ex.isSearchRequested()) {
    	            showErrorMessage(LangManager.getMessage("MSG.0186",ex.getMessage()),LangManager.getMessage("MSG.0002"));//errore
                }
                else {
                    // viene richiesta la ricerca nel modulo corrente
                    ex.iQGui.setFocusOnInputField();
                }
            	
            }
            catch(UIG30Exception ex) {
                // The checks run in order: after-control gives 0, then a refresh type other than
                // -1 gives 2, then any message is shown. If an exception carries both flags, this
                // method returns 0, while functionSavePerformed returns 2.
                if (ex.isAfter5250Control()) {
                    vAction = 0;
                }
                else if (ex.getFormRefreshType() != -1) {
                    vAction = 2;
                }
                else if (StringUtility.isNotEmpty(ex.getMessaggi())) {
	                showErrorMessage(ex.getMessaggi(),ex.getTitolo());
                }
            }
        }
        else {
            // salvataggio disabilitato.
            showWarningMessage(LangManager.getMessage("MSG.0198"),LangManager.getMessage("MSG.0127"));
        }
        vResult.setRequiredAction(vAction);
        return vResult;
    }
    
    //copia dell'elemento di tabella
    private G30EditResult functionCopyPerformed() 
    {
    	G30EditResult vResult = new G30EditResult();
        int vAction = 11;
        // The copy is gated by the plain save button, not by save-as, and it runs the same
        // response update and validation sequence as the save flows.
        if (iRuntime.isBtnSaveEnabled()) {
            try {
                updateObjectFieldResponse(false);

                if (iRuntime.isSearchRequested()) {
                    // ricerca richiesta: abbandona il salvataggio
                    iRuntime.setSearchRequested(false);
					vResult.setRequiredAction(vAction);
                    return vResult;
                }
	            removeQuestionRedBorder();

	            // controllo campi obbligatori vuoti
	            Vector vQstWithError = iRuntime.controlMandatoryResponse();
	            if (vQstWithError != null) {
	                setErrorQuestion(vQstWithError);
	            }
	            else {
		            // controllo regole di validazione campi post controllo
		            vQstWithError = iRuntime.executeAllQuestionPostRules();
		            if (vQstWithError != null) {
		                setQuestionErrRule(vQstWithError);
		            }
		            else {
                		Element vSaveAsResponse = null;
                
				        iRuntime.getSaveInfoCurrCfg().getCodice1() ;
						Element vElementSaveInfo = iRuntime.getSaveInfo();
						UISaveInfo vSaveInfo = new UISaveInfo(vElementSaveInfo);
                
						// The copy takes its code from the input parameter after three characters,
						// with no dialog. This needs a non-null function input and a parameter of
						// at least three characters; otherwise an unchecked exception is thrown
						// here, and the catches below do not handle it.
						vSaveInfo.setCodice1(iRuntime.getFunInput().getParametro().substring(3));
                
                		// The runtime copies the table element instead of calling saveAs. The
                		// response handling below matches save-as: 0 gives 10 and frees the lock,
                		// 2 rebuilds the form.
                		vSaveAsResponse = iRuntime.copyTableElement(vSaveInfo);
                
						if (MainApplication.DEBUG && vSaveAsResponse != null) {
							LogManager.info(UILoocUpRuntime.LOG_CODE, "UIFormG30Panel - risposta dopo salvataggio=" + vSaveAsResponse.asXML() );
		                }
                		//mostra msg
						if (iRuntime.iActionAfter5250Control == 0) {
                    		if (vSaveAsResponse != null && vSaveAsResponse.element("Messaggio") != null) {
                        		Element vMsg = vSaveAsResponse.element("Messaggio");
                        		showAS400ErrorMessage(vMsg, LangManager.getMessage("LAB.0013"));//conferma
                    		}
                    		vAction = 10;
                    		iRuntime.freeCfgLockAfterNewTableElement();
                		}
		                else if (iRuntime.iActionAfter5250Control == 2) {
		                	vAction = 11;
		                	refresh(0);
		                }
	                }
	            }
	        }
	        catch( UpdateResponseException ex ){
                if (!ex.isSearchRequested()) {
    	            showErrorMessage(LangManager.getMessage("MSG.0186",ex.getMessage()),LangManager.getMessage("MSG.0002"));//errore
                }
                else {
                    // viene richiesta la ricerca nel modulo corrente
                    ex.iQGui.setFocusOnInputField();
                }
            	
            }
            catch(UIG30Exception ex) {
                if (ex.isAfter5250Control()) {
                    vAction = 0;
                }
                else if (ex.getFormRefreshType() != -1) {
                    vAction = 2;
                }
                else if (StringUtility.isNotEmpty(ex.getMessaggi())) {
	                showErrorMessage(ex.getMessaggi(),ex.getTitolo());
                }
            }
        }
        else {
            // salvataggio disabilitato.
            showWarningMessage(LangManager.getMessage("MSG.0198"),LangManager.getMessage("MSG.0127"));
        }
        vResult.setRequiredAction(vAction);
        return vResult;
    }

   

    /**
     * Salva la loocup eseguendo anche un controllo sulla salvabilita'
     * 
     */
    @Override
    public G30EditResult functionSavePerformed() 
    {
    	G30EditResult vResult = new G30EditResult();
        // The preset 11 is what the early return for a search request gives back, so the form
        // stays open for the next function.
        vResult.setRequiredAction(11);
        //default MODULO
        int vAction = 11;
        if (iRuntime.isBtnSaveEnabled()) {
            
        	// A table-element copy is handed in full to functionCopyPerformed, and its result is
        	// returned as it is.
        	if (!iRuntime.isCopyOfTableElement()) {
	        	try {
		            updateObjectFieldResponse(false);


		            if (iRuntime.isSearchRequested()) {
		                // ricerca richiesta: abbandona il salvataggio
		                iRuntime.setSearchRequested(false);
	                    return vResult; // rimane nel modulo alla prox funzione riprendi da questa risposta.
		            }
		            
		            removeQuestionRedBorder();

		            // controllo campi obbligatori vuoti
		            Vector vQstWithError = iRuntime.controlMandatoryResponse();
		            if (vQstWithError != null) {
		                setErrorQuestion(vQstWithError);
		            }
		            else {
			            // controllo regole di validazione campi post controllo
			            vQstWithError = iRuntime.executeAllQuestionPostRules();
			            if (vQstWithError != null) {
			                setQuestionErrRule(vQstWithError);
			            }
			            else {
		                    // Only when iActionAfter5250Control is 0 does the lock get freed and
		                    // the action become 10. Other values keep 11, and unlike save-as,
		                    // value 2 does not rebuild the form.
		                    Element vMsg = iRuntime.save();
		                    if (iRuntime.iActionAfter5250Control == 0) {
		                        if (vMsg != null && vMsg.element("Messaggio") != null ) {
		                        }
		                        iRuntime.freeCfgLock();
		                        vAction = 10;
		                        vResult.setRequiredAction(vAction);
		                    }
		                }
			        }
		        }
		        catch( UpdateResponseException ex ){
	                // Unlike the other flows, a non-search error here also moves focus to the
	                // field the exception carries.
	                if (!ex.isSearchRequested()) {
		                //errore
		                showErrorMessage(LangManager.getMessage("MSG.0186",ex.getMessage()),LangManager.getMessage("MSG.0002"));
		                ex.iQGui.setFocusOnInputField();
	                }
	                else {
	                    // viene richiesta la ricerca nel modulo corrente
	                    ex.iQGui.setFocusOnInputField();
	                }
	            	
	            }
	            catch(UIG30Exception ex) {
	                // The refresh type is checked before the after-control flag here, the reverse
	                // of the order in the save-as and copy flows.
	                if (ex.getFormRefreshType() != -1) {
	                    vAction = 2;
	                }
	                else if (ex.isAfter5250Control()) {
	                    vAction = 0;
	                }
	                else if (StringUtility.isNotEmpty(ex.getMessaggi())) {
	                    //mette un msg di errore ma rimane nel modulo
	                	showErrorMessage(ex.getMessaggi(),ex.getTitolo());
	                }
	            }
	         } else {
		    	return functionCopyPerformed();
	    	}
        }
        else {
            // salvataggio disabilitato.
            showWarningMessage(LangManager.getMessage("MSG.0199"),LangManager.getMessage("MSG.0127"));
        }
        // The copy flow returns its own result directly, so only the save path's local action is
        // set here.
        vResult.setRequiredAction(vAction);
        return vResult;
    }

    public G30EditResult  functionStartFlussiVisualizzazionePerformed() {
    	
        // attualmente non fa niente a parte uscire.
        G30EditResult vResult = new G30EditResult();
        // Action 10 is the code the Enter handler's comment ties to returning to the program.
        vResult.setRequiredAction(10);
        return vResult;
    }
    
    @Override
    public void functionF1PerformedPreV3R1() {
        // Does nothing without a panel. If writing the field values into the responses throws
        // UpdateResponseException, the exception is ignored and the runtime's F1 handler is
        // skipped.
        if (iQuestionPanel == null) {
            return ;
        }
        
        try {
            updateObjectFieldResponse(false);
            iRuntime.functionF1PerformedPreV3R1();
        }
        catch( UpdateResponseException ex ){/* ignorata */ }
    }    

    /**
     * Richiamo il programma di gestione del loocup
     * 
     */
  @Override
  public void functionF10Performed() {        
                // Builds the table-management input with a null argument, sets the program name
                // after filterForbiddenChars, and asks the main frame to call it with this panel
                // as the source. The answer arrives in returnedAnswerFromProgramCall.
                UIFunInputStructure vFunInput = iRuntime.getFunInputForTableManagementControl(null);                                
                vFunInput.setProgramma(EncodingManager.filterForbiddenChars("B\u00a3AM30")) ;
                iMainFrame.guiActionRequested(new ProgramCallEvent(this, vFunInput, false, null));
  }
  @Override
  public void returnedAnswerFromProgramCall(String aAnswer) {
    // The answer is only logged, with the text "null" when it is absent; the form is left
    // unchanged.
    LogManager.info(UILoocUpRuntime.LOG_CODE, "UIFormG30Panel.returnedAnswerFromProgramCall risposto da B$AM30: " +
        (aAnswer==null?"null":aAnswer)) ;
  }
    
    @Override
    public int functionF12Performed() {
        // Frees the lock when a runtime exists and always returns 10.
        int vAction = 10;
        if (iRuntime != null) {
            iRuntime.freeCfgLock();
        }
        return vAction;
    }
    
    /**
	 * Richiamo il programma per la gestione utente
	 * 
	 */
	@Override
	public void functionF15Performed() {		
		// A null input does nothing. Otherwise the function is set to "USR", and the method
		// depends on whether the runtime is editable.
		UIFunInputStructure vFunInput = iRuntime.getFunInputForTableManagementControl(null);
		if (vFunInput != null) {
			vFunInput.setFunzione("USR");
			if (iRuntime.isEditable()) {
			    vFunInput.setMetodo("02"); // modifica
			}
			else {
                vFunInput.setMetodo("05"); // visualizza
			}
			
			if (MainApplication.DEBUG) {
		        LogManager.info(UILoocUpRuntime.LOG_CODE, "UIFormG30Panel - F15 - dati x controllo=" + vFunInput.getInput());
		    }
			
			try {
                // The runtime handles the user fields directly with mode 2; a UIG30Exception is
                // shown as an error message.
                iRuntime.setUserFieldInTableManagement(vFunInput, 2);
            }
            catch(UIG30Exception ex) {
                showErrorMessage(ex.getMessaggi(),ex.getTitolo());
            }
		}
	}
    /**
     * Differs from functionF15Performed in sending a ProgramCallEvent with the runtime as the
     * source instead of calling the runtime, and in catching no exception.
     */
    public void functionF15Performed_OLD() {		
        UIFunInputStructure vFunInput = iRuntime.getFunInputForTableManagementControl(null);
        if (vFunInput != null) {
            vFunInput.setFunzione("USR");
            if (iRuntime.isEditable()) {
                vFunInput.setMetodo("02"); // modifica
            }
            else {
                vFunInput.setMetodo("05"); // visualizza
            }
            
            if (MainApplication.DEBUG) {
                LogManager.info(UILoocUpRuntime.LOG_CODE, "UIFormG30Panel - F15 - dati x controllo=" + vFunInput.getInput());
            }
            
	        iMainFrame.guiActionRequested(new ProgramCallEvent(iRuntime, vFunInput, false, null));
        }
    }
    
    void setCfgList(Document aCfgList) {
        iCfgList = aCfgList;
    }

    Document getCfgList() {
        return iCfgList;
    }

    void setRecordList(Document aRecordList) {
        iCfgList = aRecordList;
    }

    @Override
    public void setErrorQuestion(Vector aMandatoryQuestions) {
        
        // A null or empty vector does nothing. Otherwise the message starts with MSG.0187,
        // followed by each question's Testo on its own line; the panel looks up each question's
        // GUI by its Codice, and focus goes to the first one. Example: questions "Name" and "Date"
        // produce the header, then "Name", then "Date", with focus on Name.
        if (aMandatoryQuestions != null && aMandatoryQuestions.size() > 0) {
            StringBuffer vErrMessage = new StringBuffer(LangManager.getMessage("MSG.0187"));
            vErrMessage.append('\n');

            UIAbstractQuestionGUI vQuestionFocusOn = null; 
            for (int i=0; i<aMandatoryQuestions.size(); i++) {
                Element vDom = (Element) aMandatoryQuestions.elementAt(i);
                String vCodDom = vDom.attributeValue("Codice");
                String vTextDom = vDom.attributeValue("Testo");
                vErrMessage.append(vTextDom);
                vErrMessage.append("\n"); 
                
                UIAbstractQuestionGUI vQGui = iQuestionPanel.getAbstractQuestionGui(vCodDom);

                if (i == 0) {
                    vQuestionFocusOn = vQGui;
                }
            }

            //errore
            showErrorMessage(vErrMessage.toString(),LangManager.getMessage("MSG.0002"));
            vQuestionFocusOn.setFocusOnInputField();
            // The first question is scrolled into view only when the panel has a scroll pane.
            if (iQuestionPanel.iScrollPaneQuestion != null) {
                iQuestionPanel.iScrollPaneQuestion.scrollRectToVisible(vQuestionFocusOn.getContainerBounds());
            }
        }
    }

    @Override
    protected XmlHelp getXmlHelp(XmlHelp vXmlHelp) {
        // T1, P1 and K1 carry the runtime's form type, parameter and code. From tells a G30 module
        // apart from any other container, which is reported as DIALOG.
        vXmlHelp.setVariable("T1", iRuntime.getFormTipo());
        vXmlHelp.setVariable("P1", iRuntime.getFormParametro());
        vXmlHelp.setVariable("K1", iRuntime.getFormCodice());
        
        // Il modulo può essere o un Modulo o una Dialog
        if (getContainer() instanceof UIG30Module) {
	        vXmlHelp.setVariable("From", "G30Module");
        }
        else {
        	vXmlHelp.setVariable("From", "DIALOG");
        }
        
        // posizione cursore in caso di help contestuale
        UIQuestionObject vObj = getQuestionRequestedHelp();
        // Posi is set only when help was asked for a specific question, and holds that question's
        // code.
        if (vObj != null) {
        	vXmlHelp.setVariable("Posi", vObj.getObjQuestion().getCodice());
    	}
        
        return vXmlHelp;
    }
}
