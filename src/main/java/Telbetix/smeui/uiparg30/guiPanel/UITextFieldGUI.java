/*
 * Presents a free-text question as a wrapping text area in a scroll pane, next to an icon label,
 * and keeps it in step with the question's stored response. Tab and Shift+Tab move focus and Enter
 * is passed to the form panel. F4 or a left click on the icon opens an object search, but only for
 * editable questions whose response type is neither text nor generic. Right clicks on the icon or
 * the text open a popup menu for the current text. On a non-temporary focus loss the text is
 * validated, may be stored through the runtime, and the background turns white or red;
 * setGUIResponse reloads the text from the stored response.
 */
package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.businnesObj.oggetti.TipoParametro;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.GridBagUtility;
import Telbetix.smec_s.utility.IconLoader;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbeTixObjectCheck;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiobjectfield.UIObjectField;
import Telbetix.smeui.uiobjectselection.UITelbetixObjectSearch;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class UITextFieldGUI extends UIAbstractQuestionGUI {

	/**
	 * Icon label; a right click opens the popup menu and a left click may start the object search.
	 */
	protected JLabel             iLabel    = null;
	/**
	 * Holds the answer text; it is the source for getResponseValue, validation and search.
	 */
	protected JTextArea          iText     = null;
	/**
	 * Receives edits from the text area's document once setUndoRedoListener has run, which happens
	 * only for non-output fields.
	 */
	protected UndoManager        undo = new UndoManager();
	
	public UITextFieldGUI( final UIQuestionPanel aQuestionPanel,final UIQuestionObject aQuestionObj ) {
		
		super( aQuestionPanel, aQuestionObj );
		
		@SuppressWarnings("unused")
		JMenu undoMenu = new JMenu("Edit");
		
	    TipoParametro tp = aQuestionObj.getTipoParametroOggRis();
	    // The object is built with an empty code only to look up the icon for the response type
	    // and parameter.
	    Oggetto vLocObj = new Oggetto(tp.getTipo(), tp.getParametro(), "", "Testo Libero");
	    iLabel = new JLabel( IconLoader.getImageIcon( vLocObj.getImmagine().toString() ) );
		iLabel.addMouseListener( new MouseAdapter() {
			public void mouseClicked( final MouseEvent e ) {
				TipoParametro tp = iQuestionObj.getTipoParametroOggRis();
			    String vCodice = iText.getText();
			    // A null text becomes "" so the popup always gets a non-null code.
			    if( vCodice == null ) vCodice = "";
		       if (SwingUtilities.isRightMouseButton(e)) {
			        UIPopupMenu vPopup = null;
			        vPopup = new UIPopupMenu(getWindowContainer(), getGuiEventListener(),
							(Component)iQuestionObj.iRuntime.getContainer(), MainGuiFrame.getServerSessionID(), new Oggetto(tp.getTipo(), tp.getParametro(), vCodice, ""));
			        vPopup.show(iLabel, e.getX(), e.getY());
		        }
		        else {
					// Same test as the F4 binding in the constructor, so the click and the key
					// open the search under the same conditions, except that this one also checks
					// editability at click time.
					if( ! TelbetixUtility.isTextObject( tp.getTipo(), tp.getParametro() ) &&
						! TelbetixUtility.isGenericObject(tp.getTipo()) &&
						iQuestionObj.isEditable() )
						searchObject();
				}		       
			}
		});
		
		// Default size is 3 rows by 80 columns, with a maximum height of 50 pixels.
		int		vNumCols	= 80;
		int		vNumRows	= 3;
		String[] vTP		= iQuestionObj.getTipoParOggRisArr();
		
		Dimension screenSize    = FrameUtilites.getScreenSize();
		Dimension workArea      = FrameUtilites.getWorkAreaSize();
		// Uses the smaller of screen and work-area width, so taskbars and similar reserved areas
		// are not counted.
		double    width         = Math.min( screenSize.getWidth(), workArea.getWidth() );
		int       height        =  50;

		// larger text area for SQL statements
		if( (width > 1024) && "J1".equals( vTP[0] ) && "STR_SQL".equals( vTP[1] ) ||
			TelbetixUtility.isSqlObject( vTP[0], vTP[1]) ) {

			vNumCols = 128;		//width
			vNumRows = 8;
			height   = 80;
		}

		iText = new JTextArea( vNumRows, vNumCols );
		// Caps the width at 150 pixels less than the usable width, for example 1280 gives 1130;
		// the guard keeps the width positive.
		if( (width > 150) ) {
			iText.setMaximumSize(new Dimension( (int)width - 150,  height ));
		}
		// The question code becomes the component name, and focus handlers read names from the
		// opposite component.
		iText.setName( getQuestionObj().getQuestionCode() );
		iText.setLineWrap( true );
		iText.setWrapStyleWord( true );
		iText.setToolTipText( aQuestionObj.getQuestionCode()+": "+
							  UIObjectField.getToolTipText(tp.getTipo(),tp.getParametro()) );

		if( iQuestionObj.isEditable() ) {

			// F4 search is bound only when the question is editable and the type is neither text
			// nor generic, matching the icon's left-click rule.
			if( ! TelbetixUtility.isTextObject( tp.getTipo(), tp.getParametro() ) &&
				! TelbetixUtility.isGenericObject(tp.getTipo()) ) {
				iText.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_F4, 0, false ), "KEY_F4" );
				iText.getActionMap().put("KEY_F4",new UITextFieldGui_F4_actionAdapter(this));
			}
		}
		// Replacing the Tab bindings stops JTextArea from inserting tab characters; the keys move
		// focus instead.
		iText.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK, false ), "KEY_SHIFT_TAB" );
		iText.getActionMap().put("KEY_SHIFT_TAB",new UITextFieldGui_SHIFT_TAB_actionAdapter(this));
		iText.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, 0, false ), "KEY_TAB" );
		iText.getActionMap().put("KEY_TAB",new UITextFieldGui_TAB_actionAdapter(this));
		
		// Because Enter is bound to the form action, typing Enter never inserts a newline; line
		// breaks come only from pasted text or from setGUIResponse.
		iText.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, false ), "KEY_ENTER" );
		iText.getActionMap().put("KEY_ENTER",new UITextFieldGui_ENTER_actionAdapter(this));
		
		// Registers this object, so focusGained and focusLost below drive border highlight and
		// validation.
		iText.addFocusListener( this );
		iText.addMouseListener( new MouseAdapter() {
			public void mouseClicked( final MouseEvent e ) {
				if( SwingUtilities.isRightMouseButton( e ) ) {
					String vCodice = iText.getText();
					if( vCodice == null ) vCodice = "";
					TipoParametro tp = iQuestionObj.getTipoParametroOggRis();
					UIPopupMenu vPopup = null;
					vPopup = new UIPopupMenu(getWindowContainer(), getGuiEventListener(),
											 (Component)iQuestionObj.iRuntime.getContainer(), MainGuiFrame.getServerSessionID(),
											 new Oggetto(tp.getTipo(), tp.getParametro(), vCodice, ""));
					vPopup.show(iText, e.getX(), e.getY());
				}
			}
		});
		JScrollPane vScroll = new JScrollPane();
		vScroll.getViewport().add( iText );
		vScroll.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
		iPanelBorder = new JPanel( new BorderLayout() );
		// The border has the panel's own colour, so it stays invisible until focusGained paints it
		// red.
		iPanelBorder.setBorder( BorderFactory.createLineBorder( aQuestionPanel.getBackground(), 1 ) );
		iPanelBorder.add( vScroll, BorderLayout.CENTER );
		iPanelInputField = new JPanel( new GridBagLayout() );
		// The icon keeps its natural size; the bordered scroll pane takes all spare width.
		GridBagUtility.addGui( iPanelInputField, iLabel, -1, -1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,      GridBagConstraints.CENTER, new Insets( 2, 1, 2, 2 ) );
		GridBagUtility.addGui( iPanelInputField, iPanelBorder, -1, -1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets( 2, 2, 2, 2 ) );
		// Output fields are disabled and get no undo support; all other fields get Ctrl+Z/Ctrl+Y
		// handling.
		if( getQuestionObj().isOutputField() )
			setEditable( false );
		else
			{
				
				setUndoRedoListener();
				
			}//end else

	}//end UITextFieldGUI
	
    /**
     * Records every undoable edit of the document the area has now, and binds Ctrl+Z to undo and
     * Ctrl+Y to redo through the area's action and input maps.
     */
    private void setUndoRedoListener() {
        // Add listener for undoable events
        Document doc = iText.getDocument();
        doc.addUndoableEditListener(new UndoableEditListener() {
          public void undoableEditHappened(UndoableEditEvent evt) {
            undo.addEdit(evt.getEdit());
          }
        });

        // Create undo action on action map for edit frame
        iText.getActionMap().put("Undo", new AbstractAction("Undo")
        {
          public void actionPerformed(ActionEvent evt) {
            try {
              // canUndo is checked first; CannotUndoException is still caught and ignored, so a
              // failed undo leaves the text as it is.
              if (undo.canUndo()) {
                undo.undo();
              }
            } catch (CannotUndoException e) {
            }
          }
        });

        // Associate undo keystroke with edit frame input map
        iText.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "Undo");

        // Bind redo function
        iText.getActionMap().put("Redo", new AbstractAction("Redo") {
          public void actionPerformed(ActionEvent evt) {
            try {
              // Same guard for redo: an impossible redo does nothing.
              if (undo.canRedo()) {
                undo.redo();
              }
            } catch (CannotRedoException e) {
            }
          }
        });
        iText.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "Redo");
      }
	
	/**
	 * Opens the object search seeded with the current text; a selected object is stored as the
	 * response at index -1, and setGUIResponse then reloads the text from that response. If
	 * nothing is selected, both the response and the text stay unchanged.
	 */
	protected void searchObject() {
		TipoParametro tp = iQuestionObj.getTipoParametroOggRis();
	    String vCodice = iText.getText();
		UITelbetixObjectSearch vSearch = new UITelbetixObjectSearch( getWindowContainer(), getGuiEventListener(), tp.getTipo(), tp.getParametro(), vCodice );
		vSearch.doSearch();
		Oggetto vOgg = vSearch.getSelectedObject();
		if( vOgg != null ) {
			iQuestionObj.setResponseAt( vOgg.getTipo(), vOgg.getParametro(), vOgg.getCodice(), "", -1 );
			// The argument is null because setGUIResponse reads the value from the question, not
			// from its parameter.
			setGUIResponse( null );
		}
	}
	
	public JComponent buildQuestionElement() {
		return iPanelInputField;
	}
	
	public String getQuestionType() {
		return "TEXT_FREE";
	}
	
	public void setGUIResponse( final Object aValue ) {
		// the value is always taken from the question's response, aValue is ignored
		String vValue = UIXmlUtilities.xmlAttributeToString( iQuestionObj.getResponse() );
		// A null response clears the text area.
		if( vValue != null ) {
			// Turns literal backslash-n sequences from the stored value into real line breaks.
			vValue = StringUtility.replace(vValue,"\\n","\n");
			// The test is > 0, so a value whose only newline is at position 0, such as "\nabc",
			// goes through setText instead.
			if( vValue.indexOf( "\n" ) > 0 ) {
				// Multi-line values are loaded into a new PlainDocument that then replaces the
				// area's document; insertion errors are ignored, which leaves the document empty.
				PlainDocument vDoc = new PlainDocument();
				try {
					vDoc.insertString( 0, vValue, new SimpleAttributeSet() );
				} catch( Exception e ) {
				}
				iText.setDocument( vDoc );
			} else
				iText.setText( vValue );
		} else
			iText.setText( "" );
	}
	
	public Object getResponseValue() {
		String vText = iText.getText();
		// In plain-text mode newlines become spaces, for example "a\nb" returns "a b".
		if( getQuestionObj().iRuntime.isTextPlain() )
			vText = StringUtility.replace( vText, "\n"," " );
		return vText;
	}
	
	/**
	 * The list is ignored; the text always comes from the question's stored response.
	 */
	public void setGUIResponses( final List aRespList ) {
		setGUIResponse( null );
	}
	
	/**
	 * Enables or disables both the text area and its icon before the superclass updates its own
	 * state.
	 */
	public void setEditable( final boolean aEditable ) {
		iText.setEnabled( aEditable );
		iLabel.setEnabled( aEditable );
		super.setEditable( aEditable );
	}
	
	public void setFocusOnInputField() {
		try {
			iText.requestFocus();
		} catch( Exception ex ) {
			LogManager.error( LogManager.LOGGER.G30, ex );
		}
	}
	
	public void focusGained( final FocusEvent e ) {
		super.focusGained( e );
		// A red border marks the focused field; focusLost removes it.
		iPanelBorder.setBorder( BorderFactory.createLineBorder( Color.RED, 1 ) );
		iPanelBorder.repaint();
		// scroll the question panel so that the input field is visible
		getQuestionPanel().iPanelQuestion.scrollRectToVisible( iPanelInputField.getBounds() );
	}
	
	public void focusLost_old( final FocusEvent e ) {
		if( e.isTemporary() )
			return;
		TipoParametro tp = iQuestionObj.getTipoParametroOggRis();
		iQuestionObj.setResponseAt( tp.getTipo(), tp.getParametro(), iText.getText(), "", -1 );
		super.focusLost( e );
		iPanelBorder.setBorder( null );
		LogManager.error( LogManager.LOGGER.G30,"UITextFieldGUI - focusLost" );
		TelbeTixObjectCheck vCheck = TelbetixUtility.isValidObject( MainGuiFrame.getClientSessionID(), tp.getTipo(), tp.getParametro(), iText.getText(), -1, -1, 0 );
		if( vCheck.isValidObject() )
			iText.setBackground( Color.WHITE );
		else
			iText.setBackground( Color.RED );
		iText.repaint();
		iPanelBorder.repaint();
	}
	
	/**
	 * Filters on the component receiving focus decide whether to validate and whether the runtime
	 * should update the panel. Temporary losses do nothing. super.focusLost runs before the
	 * null-opposite check, so a null opposite still reaches the superclass but skips validation.
	 */
	public void focusLost( final FocusEvent e ) {
		boolean debug = false;
		if( e.isTemporary() ) {
			return;
		}
		super.focusLost( e );
		boolean vUpdatePanel = true;
		Component vOpp = e.getOppositeComponent();
		if( vOpp == null )
			return;
		if( vOpp != null && vOpp.getName() != null ) {
			String vCompOppName = vOpp.getName();
			if( StringUtility.equals( vCompOppName, iQuestionObj.getChekNonCtrlName() ) )
				return;
			String vOppositeName = vOpp.getName();
			// Three-character names starting with F are read as function keys: "F12" and "F23"
			// return at once, "F05" parses to 5 and validates without a panel update, a name whose
			// number cannot be parsed also skips the update, and "F99" keeps the update.
			if( StringUtility.startsWith( vOppositeName, "F" ) && vOppositeName.length()==3 ) {
				// focus moved to a function key button (Fnn)
				try {
					int vFuncNum = Integer.parseInt( vOppositeName.substring(1) );
					// F12 and F23: no check and no response update
					if( vFuncNum == 12 || vFuncNum == 23 )
						return;
					// other function keys: check without updating the panel
					if( vFuncNum >= 0 && vFuncNum <= 24 )
						vUpdatePanel = false;
				} catch( Exception ex ) {
					vUpdatePanel = false;
				}
			} else if( StringUtility.startsWith( vOppositeName, "Ctrl", false ) ) {
				vUpdatePanel = false;
			} else if( StringUtility.startsWith( vOppositeName, "BTN_NOACTION_" ) )
				return;
			else if( StringUtility.startsWith( vOppositeName, "BTN_" ) )
				vUpdatePanel = false;
		} else if( vOpp != null && vOpp.getName() == null ) {
			// Unnamed components whose class name contains "UIObjectField$", the nested classes of
			// UIObjectField, skip validation entirely.
			if( StringUtility.contains( vOpp.getClass().getName(), "UIObjectField$" ) )
				return;
		} else
			if( e.isTemporary() )
				return;
		// The background follows the validity result even when the value was stored anyway.
		TelbeTixObjectCheck vIsValidResponse = checkResponseAndSetValue( vUpdatePanel );
		if( vIsValidResponse.isValidObject() )
			iText.setBackground( Color.WHITE );
		else
			iText.setBackground( Color.RED );
		iText.repaint();
		iPanelBorder.setBorder( null );
		iPanelBorder.repaint();
	}
	
	/**
	 * Chooses the check mode (0 when checking, 2 when not) and stores the text as the response
	 * when it is valid or when relaxed conditions allow it. Form types 12 and 10 read
	 * isNonControllato; other types read getValueCheckNonControllare.
	 */
	TelbeTixObjectCheck checkResponseAndSetValue(final boolean aUpdatePanel) {
		boolean vEseguiControllo = true;
		int vFormType = iQuestionObj.iRuntime.getFormPresentation();
		if( 12 == vFormType || 10 == vFormType )
			vEseguiControllo = ! iQuestionObj.isNonControllato();
		else
			vEseguiControllo = ! iQuestionObj.getValueCheckNonControllare();
		String vValue = iText.getText();
		TipoParametro tp = iQuestionObj.getTipoParametroOggRis();
		TelbeTixObjectCheck vCheck = TelbetixUtility.isValidObject( MainGuiFrame.getClientSessionID(), tp.getTipo(), tp.getParametro(), vValue, -1, -1, vEseguiControllo?0:2 );
		// Se non esiste controllo e l'oggetto non esiste faccio lo stesso la set
		if( vCheck.isValidObject() )
			iQuestionObj.iRuntime.setResponse( iQuestionObj, tp.getTipo(), tp.getParametro(), vValue, "", aUpdatePanel );
		else if( vFormType != 12 && StringUtility.isNotEmpty( vValue ) && ! iQuestionObj.isNonControllato() )
			iQuestionObj.iRuntime.setResponse( iQuestionObj, tp.getTipo(), tp.getParametro(), vValue, "", aUpdatePanel );
		return vCheck;
	}
	
	/**
	 * Only sets the error colour; false leaves the colour as it is, and the next focusLost resets
	 * it.
	 */
	public void setErrorState( final boolean aErrorState ) {
		if( aErrorState )
			iText.setBackground( Color.RED );
	}

	public String getResponseForControl() {
		return iText.getText();
	}

	/**
	 * Returns null; this field supplies no table cell renderer.
	 */
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
		return null;
	}
	
    /**
     * Creates a new <code>AbstractAction</code> with <code>name</code> 
     * <code>Move Focus Forwards</code>. The action moves the focus to the next
     * focusable component.
     */
	public Action nextFocusAction = new AbstractAction( "Move Focus Forwards" ) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent evt) {
			LogManager.error( LogManager.LOGGER.G30, "UITextFieldGUI - Move Focus Forwards" );
			Component c = (Component)evt.getSource();
			c.transferFocus();
		}
	};//nextFocusAction

    /**
     * Creates a new <code>AbstractAction</code> with the name <code>move 
     * focus backwards</code>. The action moves the focus to the last focusable 
     * component.
     */
    public Action prevFocusAction = new AbstractAction( "Move Focus Backwards" ) {
        private static final long serialVersionUID = 826606583603992104L;
		public void actionPerformed(final ActionEvent evt) {
			LogManager.error( LogManager.LOGGER.G30, "UITextFieldGUI - Move Focus Backwards" );
			Component c = (Component)evt.getSource();
			c.transferFocusBackward();
        }
    };//prevFocusAction

	/**
	 * Bound to F4 in the constructor; it delegates to searchRequested_actionPerformed, which runs
	 * searchObject.
	 */
	class UITextFieldGui_F4_actionAdapter extends AbstractAction {
		private static final long serialVersionUID = 1L;
		UITextFieldGUI adaptee;
		UITextFieldGui_F4_actionAdapter( final UITextFieldGUI adaptee ) {
			this.adaptee = adaptee;
		}
		public void actionPerformed( final ActionEvent e ) {
			adaptee.searchRequested_actionPerformed( e );
		}
	}
	public void searchRequested_actionPerformed( final ActionEvent e ) {
		searchObject();
	}
	/**
	 * Moves focus forward from the text area, whatever component fired the event.
	 */
	class UITextFieldGui_TAB_actionAdapter extends AbstractAction {
		private static final long serialVersionUID = 1L;
		UITextFieldGUI adaptee;
		UITextFieldGui_TAB_actionAdapter( final UITextFieldGUI adaptee ) {
			this.adaptee = adaptee;
		}
		public void actionPerformed( final ActionEvent e ) {
			adaptee.iText.transferFocus();
		}
	}
	/**
	 * Moves focus backward from the text area for Shift+Tab.
	 */
	class UITextFieldGui_SHIFT_TAB_actionAdapter extends AbstractAction {
		private static final long serialVersionUID = 1L;
		UITextFieldGUI adaptee;
		UITextFieldGui_SHIFT_TAB_actionAdapter( final UITextFieldGUI adaptee ) {
			this.adaptee = adaptee;
		}
		public void actionPerformed( final ActionEvent e ) {
			adaptee.iText.transferFocusBackward();
		}
	}
	/**
	 * Passes Enter to the form panel's ENTER handling instead of editing the text.
	 */
	class UITextFieldGui_ENTER_actionAdapter extends AbstractAction {
		private static final long serialVersionUID = 1L;
		UITextFieldGUI adaptee;
		UITextFieldGui_ENTER_actionAdapter( final UITextFieldGUI adaptee ) {
			this.adaptee = adaptee;
		}
		public void actionPerformed( final ActionEvent e ) {
			adaptee.getQuestionPanel().getFormPanel().functionENTERPerformed();
		}
	}
	
}
