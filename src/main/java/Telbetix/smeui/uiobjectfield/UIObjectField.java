/*
 * A Swing panel that pairs an icon label with a text field for editing one object code, whose
 * meaning is set by a type (iTipo) and a parameter (iParametro). Callers write values through
 * setValue or setText and read them through getResponse or getOggetto. When the text field loses
 * focus, TextFocusListener runs executeControls, which validates and decodes the code, updates the
 * description label, colours the field, and notifies the Tipo, Parametro, Testo and Description
 * listeners. A search character, F4 or a click on the icon opens a search dialog through
 * searchRequested. A static history store, shared by every instance, feeds a popup list while the
 * user types and can be serialized per user and environment.
 */
package Telbetix.smeui.uiobjectfield;

import Telbetix.smec_s.businnesObj.filtri.Filtro;
import Telbetix.smec_s.businnesObj.filtri.GestoreFiltri;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.ColorImageIcon;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.GridBagUtility;
import Telbetix.smec_s.utility.JTextFieldUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.NumberUtils;
import Telbetix.smec_s.utility.TelbeTixObjectCheck;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SwingWorker;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiobjectselection.UIObjectSearchInterface;
import Telbetix.smeui.uiobjectselection.UITelbetixObjectSearch;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Implementing TipoListener and ParametroListener lets one field be chained to another: a change
 * in the other field's text becomes this field's type or parameter. The FocusListener methods have
 * empty bodies.
 */
public class UIObjectField extends JPanel implements TipoListener, 
												 ParametroListener,
												 FocusListener {
												 	
	private static final long serialVersionUID = 3169891699291183079L;											 	

	/**
	 * Shared by every instance and read through this field on each lookup. clearHistory and
	 * loadHistoryFromFile replace the whole object, so code must not keep its own reference to it.
	 */
	public static UIObjectFieldHistoryData iHistoryData = new UIObjectFieldHistoryData();
	
	/**
	 * Ends with a separator, so a user name can be appended directly; each user's history file
	 * lives in that subfolder.
	 */
	public static final String HISTORY_FILE_PATH = FileUtility.getLoocupAPPDATASubpath("WRK") +
												   SystemUtils.FILE_SEPARATOR + "FLD" +
												   SystemUtils.FILE_SEPARATOR;

	private boolean DEBUG = false;
	/**
	 * Rebuilt with an empty code whenever the type or parameter changes. After a value passes
	 * validation it holds the stored code and its decoded description.
	 */
	public Oggetto iOggetto = null;
	protected String iTipo = null;
	protected String iParametro = null;
	protected String iTooltip = null;
	/**
	 * Maximum code length, raised to 256 for file and folder objects. From 999 up, the text field
	 * is built without a column count and no length limit is applied.
	 */
	protected int iTextLength = 10;
	/**
	 * Decimal digits for numeric objects, used both for number formatting and for the generated
	 * "length_decimals" parameter.
	 */
	protected int iDecimals = 0;
	protected Window iContainer = null;
	private Vector<TipoListener> iTipoListenerList = null;
	private Vector<ParametroListener> iParametroListenerList = null;
	private Border iRedBorder = BorderFactory.createLineBorder(Color.RED, 1);
	private Vector<TestoListener> iTestoListenerList = null;
	private Vector<DescriptionListener> iDescListenerList = null;
	protected GuiEventListener iGuiEventListener = null;
	protected Component iSourceComponent = null;
	protected String iSessionID = null;
	protected boolean iEnabled = true;
	protected boolean iEditable = true;
	protected boolean iSelectable = true;
	protected boolean iHistory = true;
	/**
	 * The two state flags are always drawn together with their "Showed" flags. An error is painted
	 * red by default, while the open (completion) state is painted yellow only after
	 * setOpenedStateShowed(true).
	 */
	protected boolean iErrorState = false;
	protected boolean iErrorStateShowed = true;
	protected boolean iOpenedState = false;
	protected boolean iOpenedStateShowed = false;
	protected String iErrorMessage = "";
	/**
	 * Values 0 to 4, mapped from codes by setTypeControlMode(String). Mode 0 enables the numeric
	 * overflow check and blanks unparseable numbers in getResponse. Mode 1 keeps "*", mode 2
	 * accepts unparseable dates, and mode 3 passes dates to the validator.
	 */
	protected int iTypeControlMode = 0;
	/**
	 * Once cleared by disableNotifyTesto, no Testo events are sent; no method of this class sets
	 * it back.
	 */
	protected boolean iIsNotifyTestoEnabled = true;
		
	public JLabel iIconLabel = null;
	private JLabel iDescLabel = null;
	public JTextField iTextField = null;
	/**
	 * Holds the text field so rebuildTextField can swap it and so the red focus border surrounds
	 * only the field, not the icon.
	 */
	public JPanel iTextFieldPanel = new JPanel(new BorderLayout());
	protected TextFocusListener iFocusListener = new TextFocusListener();
	protected UIObjectFieldPopupList iPopupList = null;
	private String iObjectFieldName = null;
	/**
	 * External focus listeners are recorded here so that enableFocusListeners and
	 * disableFocusListeners can detach and reattach them together with iFocusListener.
	 */
	private Vector<FocusListener> iFocusListenerList = new Vector<FocusListener>();
	/**
	 * When one of these flags is false, a code starting with that character is cleared by
	 * executeControls and is not a search request. iAcceptAllChar turns off both search and
	 * completion detection.
	 */
	private boolean iAcceptSlashChar = true;
	private boolean iAcceptPlusChar = true;
	private boolean iNumericResponseAsTableFormat = false;
	private boolean iTableManagementMode = false;
	private boolean iAcceptPerCentChar = false;
	private boolean iAcceptAllChar=false;
	/**
	 * The keystrokes are kept so the exact same objects can be unregistered when the field is
	 * disabled.
	 */
	ObjMouseListener iLabelMouseListener = null;
	KeyStroke iF4KeyStroke = null;
	KeyStroke iF5KeyStroke = null;
	KeyStroke iDOWNKeyStroke = null;
	KeyStroke iUPKeyStroke = null;
	/**
	 * Filter and query are handed to the built-in search dialog only, not to a custom
	 * iSearchClass.
	 */
	private Filtro iFiltro = null;
	private String iQuery = null;
	/**
	 * Blocks re-entrant searches: searchRequested sets it for the whole time its dialog is open.
	 */
	private boolean iDisableSearch = false;
	/**
	 * Zero or negative (the default -1) means descriptions are never truncated.
	 */
	private int iMaxDescLength = -1;
	/**
	 * When set, it replaces the built-in search dialog, and the filter and query are ignored.
	 */
	private UIObjectSearchInterface iSearchClass = null;
	private ImageIcon iStaticIcon = null;
	private Object iExtraInfo = null;
	String iCurrTextStr = null;
	/**
	 * Mirrors the last text this class wrote into the field.
	 */
	private String iTxtFieldCurrValue;
	private boolean iCheckResponseLength;
	private boolean iCaseSensitive;
	private boolean iDisableSearchIcon=false;

	

	/**
	 * Ends in the 11-argument constructor with no source component, no field name and case
	 * sensitivity off.
	 */
	public UIObjectField(Window aContainer,
						 GuiEventListener aGuiEventListener,
						 String aSessionID,	 
						 String aTipo,
						 String aParametro,
						 int aTextLength,
						 int aDecimals,
						 JLabel aDescLabel) {
		this(aContainer, aGuiEventListener, null, aSessionID, aTipo, aParametro, aTextLength, aDecimals, aDescLabel,null,false);
	}

	

	public UIObjectField(Window aContainer,
						 GuiEventListener aGuiEventListener,
						 String aSessionID,	 
						 String aTipo,
						 String aParametro,
						 int aTextLength,
						 int aDecimals,
						 JLabel aDescLabel,
						 boolean aCaseSensitive) {
		this(aContainer, aGuiEventListener, null, aSessionID, aTipo, aParametro, aTextLength, aDecimals, aDescLabel,null,aCaseSensitive);
	}


	/**
	 * Builds the field from an existing object, with no field name.
	 */
	public UIObjectField(Window aContainer,						 
						 GuiEventListener aGuiEventListener,
						 String aSessionID,
						 Oggetto aOggetto,
						 int aTextLength,
						 int aDecimals,
						 JLabel aDescLabel) {
		 this(aContainer, aGuiEventListener, aSessionID,	aOggetto, aTextLength, aDecimals, aDescLabel, null);
	}	

	public UIObjectField(Window aContainer,						 
						 GuiEventListener aGuiEventListener,
						 String aSessionID,
						 Oggetto aOggetto,
						 int aTextLength,
						 int aDecimals,
						 JLabel aDescLabel,
						 String aObjectFieldName) {
		 // This path goes through the 10-argument constructor, which passes aCaseSensitive as
		 // true. Unlike the first constructor, such fields are created case sensitive.
		 this(aContainer, aGuiEventListener, null, aSessionID,	aOggetto.getTipo(), aOggetto.getParametro(), aTextLength, aDecimals, aDescLabel, aObjectFieldName);
		 // The object is stored first, but setValue replaces iOggetto with its own decoded object
		 // when the code is valid. A code with a search character opens the search dialog instead.
		 if (!StringUtility.isEmptyString(aOggetto.getCodice())) {
			 iOggetto = aOggetto;
			 this.setValue(aOggetto.getCodice());
		 }
		 
	}	

	public UIObjectField(Window aContainer,
						 GuiEventListener aGuiEventListener,
						 String aSessionID,	 						  
						 String aTipo,
						 String aParametro,
						 int aTextLength,
						 int aDecimals,
						 JLabel aDescLabel,
						 String aObjectFieldName) {
		 this(aContainer, aGuiEventListener, null, aSessionID, aTipo, aParametro, aTextLength, aDecimals, aDescLabel, aObjectFieldName);
	}

	/**
	 * Every constructor taking a field name and no case flag ends here, and case sensitivity is
	 * forced on.
	 */
	public UIObjectField(Window aContainer,
						 GuiEventListener aGuiEventListener,
						 Component aSourceComponent,
						 String aSessionID,	 						  
						 String aTipo,
						 String aParametro,
						 int aTextLength,
						 int aDecimals,
						 JLabel aDescLabel,
						 String aObjectFieldName) {
		  this(aContainer, aGuiEventListener, aSourceComponent, aSessionID, aTipo, aParametro, aTextLength, aDecimals, aDescLabel, aObjectFieldName, true);
	}

	public UIObjectField(Window aContainer,
						 GuiEventListener aGuiEventListener,
						 Component aSourceComponent,
						 String aSessionID,	 						  
						 String aTipo,
						 String aParametro,
						 int aTextLength,
						 int aDecimals,
						 JLabel aDescLabel,
						 String aObjectFieldName,
						 boolean aCaseSensitive) {
		  this(aContainer, aGuiEventListener, aSourceComponent, aSessionID, aTipo, aParametro, aTextLength, aDecimals, aDescLabel, aObjectFieldName, aCaseSensitive, null);
	}

	public UIObjectField(Window aContainer,
						 GuiEventListener aGuiEventListener,
						 Component aSourceComponent,
						 String aSessionID,	 						  
						 String aTipo,
						 String aParametro,
						 int aTextLength,
						 int aDecimals,
						 JLabel aDescLabel,
						 String aObjectFieldName,
						 boolean aCaseSensitive,
						 UIObjectSearchInterface aSearchClass) {
		  this(aContainer, aGuiEventListener, aSourceComponent, aSessionID, aTipo, aParametro, aTextLength, aDecimals, aDescLabel, aObjectFieldName, aCaseSensitive, aSearchClass, null);
	}

	/**
	 * Every other constructor ends here. Assignment order matters: type, parameter and length must
	 * be final before the text field class is chosen, and the text field must exist before
	 * setCaseAndLength, createPanel and historySetups use it.
	 */
	public UIObjectField(Window aContainer,
						 GuiEventListener aGuiEventListener,
						 Component aSourceComponent,
						 String aSessionID,	 						  
						 String aTipo,
						 String aParametro,
						 int aTextLength,
						 int aDecimals,
						 JLabel aDescLabel,
						 String aObjectFieldName,
						 boolean aCaseSensitive,
						 UIObjectSearchInterface aSearchClass,
						 ImageIcon aStaticIcon	) {						  
		// JPanel's constructor may already call the overridden setForeground, setBackground and
		// setFont while installing look-and-feel defaults; that is why those overrides check
		// iTextField for null.
		super(true);
		
		iContainer = aContainer;
		iGuiEventListener = aGuiEventListener;
		iSourceComponent = aSourceComponent;
		iSessionID = aSessionID;
		iTextLength = aTextLength;
		iDecimals = aDecimals;
		// Empty strings replace null so the many iTipo.equals and iParametro.equals calls below
		// cannot fail.
		iTipo = (aTipo != null ? aTipo : "");
		iParametro = (aParametro != null ? aParametro : "");
		iOggetto = new Oggetto(iTipo, iParametro, "", "");
		iDescLabel = aDescLabel;
		iObjectFieldName = aObjectFieldName;
		iSearchClass = aSearchClass;
		iStaticIcon = aStaticIcon;
		iCaseSensitive = aCaseSensitive;
		if ((TelbetixUtility.isWellKnowFileObject(iTipo, iParametro) || TelbetixUtility.isWellKnowFolderObject(iTipo, iParametro))
				&& iTextLength < 256) {
			iTextLength = 256;
		}

		// vLun is the column count of the text field, kept apart from iTextLength so numeric
		// objects can be widened without changing their length.
		int vLun = iTextLength;
		// numeric objects without a parameter get "length_decimals" as parameter
		if(TelbetixUtility.isNumericObject(iTipo) && StringUtility.isEmpty(iParametro)){
			// For example, length 10 with 2 decimals gives the parameter "10_2".
			iParametro = String.valueOf(iTextLength) + "_" + String.valueOf(iDecimals);
			vLun = 50;
		}
		
		// Four variants: a password field (history switched off), a formatted field for numbers, a
		// fixed-column field when vLun is below 999, and an unsized field otherwise.
		if (TelbetixUtility.isPasswordObject(iTipo, iParametro)) {
			iHistory = false;
			iTextField = new JPasswordField(vLun) {
				private static final long serialVersionUID = 8949375630428011693L;

				@Override
				public void transferFocus() {
					super.transferFocus();
				}

				// The lookup starts from UIObjectField.this, so Shift+Tab moves to the component
				// before the whole panel rather than landing back on the panel that wraps this
				// field.
				@Override
				public void transferFocusBackward() {
					getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentBefore(
											getFocusCycleRootAncestor(), UIObjectField.this).requestFocus();
				}												
			};
		} else if (TelbetixUtility.isNumericObject(iTipo)) {
			iTextField = new JFormattedTextField() {
				private static final long serialVersionUID = 8949375630428011693L;

				@Override
				public void transferFocus() {
            		// The history popup is hidden before focus leaves, so it does not stay open
            		// over the next component.
            		if (iHistory && iPopupList != null) {
            			iPopupList.hide();
					}
					super.transferFocus();
				}

				// The popup is hidden as above, then focus goes to the component before the whole
				// panel, not the one before the inner field.
				@Override
				public void transferFocusBackward() {
					if (iHistory && iPopupList != null) {
            			iPopupList.hide();
					}
					getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentBefore(
																getFocusCycleRootAncestor(), UIObjectField.this).requestFocus();
				}												
			};
		} else if(vLun<999){
			iTextField = new JTextField(vLun) {
				private static final long serialVersionUID = 8949375630428011693L;

				@Override
				public void transferFocus() {
            		if (iHistory && iPopupList != null) {
            			iPopupList.hide();
					}
					super.transferFocus();
				}

				@Override
				public void transferFocusBackward() {
					if (iHistory && iPopupList != null) {
            			iPopupList.hide();
					}
					getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentBefore(
									getFocusCycleRootAncestor(), UIObjectField.this).requestFocus();
				}												
			};
		} else {			
			iTextField = new JTextField() {
				private static final long serialVersionUID = 8949375630428011693L;

				@Override
				public void transferFocus() {
            		if (iHistory && iPopupList != null) {
            			iPopupList.hide();
					}
					super.transferFocus();
				}

				@Override
				public void transferFocusBackward() {
					if (iHistory && iPopupList != null) {
            			iPopupList.hide();
					}
					getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentBefore(
									getFocusCycleRootAncestor(), UIObjectField.this).requestFocus();
				}												
			};
		}

		// The "TEXTFIELD_" prefix lets the inner field be found by name next to its "ICONLABEL_"
		// sibling.
		if (iObjectFieldName != null) {
			iTextField.setName("TEXTFIELD_" + iObjectFieldName);
		} else {
			iTextField.setName("TEXTFIELD");
		}

		// setCaseAndLength needs the final text field. createPanel then adds that field to the
		// layout and binds keys on it.
		setCaseAndLength();
		createPanel();
		
		if (!TelbetixUtility.isGenericObject(iTipo) && "".equals(iTipo)) {
		}

		// Colour objects are left as they are. Numeric objects are made non-selectable, so neither
		// F4 nor an icon click opens a search for them.
		if (!TelbetixUtility.isColorGraphicObject(iTipo, iParametro)) {
			if (TelbetixUtility.isFontGraphicObject(iTipo, iParametro)) {
				if (iParametro.equals("FONTSIZE")) {
					setValue("");
				}
			} else if (TelbetixUtility.isNumericObject(iTipo)) {
				iSelectable = false;
			}
		}

		// Password fields have already switched iHistory off, so they get no history popup and no
		// key listeners.
		if (iHistory) {
			historySetups();
		}
		

		registerAltKeyForTextField();	
		
		// This goes through the overridden addFocusListener, so the panel's own listener is also
		// placed on the text field and recorded in iFocusListenerList.
		addFocusListener(this);
	}
	
	/**
	 * If neither the caller nor the type requires case sensitivity, an empty type only limits
	 * length (in table mode, below 999) and any other type forces upper case. Otherwise the field
	 * is case sensitive.
	 */
	private void setCaseAndLength(){
		if (!iCaseSensitive && !TelbetixUtility.isCaseSensitive(iTipo, iParametro)) {
			if ("".equals(iTipo)) {
				if(iTableManagementMode && iTextLength<999){
					JTextFieldUtilities.setLength(iTextField, iTextLength);
				}
				
			} else {
				setCasePolicy(1);						
			}
		} else {
			setCasePolicy(0);
		}
	}
	
	/**
	 * The keys are bound WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they fire only while this text
	 * field has focus. The binding is repeated for every rebuilt text field.
	 */
	private void registerAltKeyForTextField(){
		InputMap vInputMap = iTextField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap vActionMap = iTextField.getActionMap();
		// End places the caret after the last non-blank character. EndKeyListener acts only on
		// formatted (numeric) fields.
		vInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END,0),"END");
		vActionMap.put("END", new EndKeyListener());

		// Each Alt key runs a FunctionKeyListener whose base function string is first passed
		// through EncodingManager.filterForbiddenChars. Only Alt+V uses the empty-code mode, which
		// writes the returned code back into the field.
		vInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C,KeyEvent.ALT_MASK),"ALT+C");
		vActionMap.put("ALT+C", new FunctionKeyListener(EncodingManager.filterForbiddenChars("A(B£G971;APP;)")));
		vInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.ALT_MASK),"ALT+O");
		vActionMap.put("ALT+O", new FunctionKeyListener(EncodingManager.filterForbiddenChars("A(B£G971;GEN;)")));
		vInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W,KeyEvent.ALT_MASK),"ALT+W");
		vActionMap.put("ALT+W", new FunctionKeyListener(EncodingManager.filterForbiddenChars("A(B£G971;WRK;)")));		
		vInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V,KeyEvent.ALT_MASK),"ALT+V");
		vActionMap.put("ALT+V", new FunctionKeyListener(EncodingManager.filterForbiddenChars("A(B£G971;RIT;)"),true));

	}
	
	
	public void setMaxDescLength(int aMaxDescLength) {
		iMaxDescLength = aMaxDescLength;
	}
	
	
	/**
	 * iIconLabel is created by createPanel during construction, so this is safe to call on any
	 * constructed field.
	 */
	public void setIconVisible(boolean aVisible){
		iIconLabel.setVisible(aVisible);
	}	
	
	public void focusGained(FocusEvent evt) {
	}

	public void focusLost(FocusEvent evt) {
	}


	/**
	 * true maps to policy 1 (upper case only) and false to policy 0 (case sensitive); lower case
	 * can only be chosen through setCasePolicy.
	 */
	public void setUpperCase(boolean aState) {
		if (aState) {
			setCasePolicy(1);
		} else {
			setCasePolicy(0);
		}
	}

	// 0 = case sensitive, 1 = upper case only, 2 = lower case only
	public void setCasePolicy(int aCasePolicy) {
		// In table mode, for generic or empty types below 999 characters, the case rule is applied
		// together with the length limit, and any other policy value limits only the length.
		// Outside this branch, unknown values change nothing.
		if(iTableManagementMode && (TelbetixUtility.isGenericObject(iTipo) || "".equals(iTipo)) && iTextLength<999){
			if (aCasePolicy == 0) {
				JTextFieldUtilities.setCaseSensitiveAndLength(iTextField, iTextLength);	
			} else if (aCasePolicy == 1) {
				JTextFieldUtilities.setUpperCaseOnlyAndLength(iTextField, iTextLength);
			} else if (aCasePolicy == 2) {
				JTextFieldUtilities.setLowerCaseOnlyAndLength(iTextField, iTextLength);
			} else {
				JTextFieldUtilities.setLength(iTextField, iTextLength);
			}						
		} else {
			if (aCasePolicy == 0) {
				JTextFieldUtilities.setCaseSensitive(iTextField);
			} else if (aCasePolicy == 1) {
				JTextFieldUtilities.setUpperCaseOnly(iTextField);
			} else if (aCasePolicy == 2) {
				JTextFieldUtilities.setLowerCaseOnly(iTextField);
			}	
		}		
	}

	/**
	 * Installs everything the history popup needs: the ancestor listener, two key listeners and
	 * the popup itself. rebuildTextField calls it again for each new text field.
	 */
	protected void historySetups() {
		setFocusable(false);

		// Recreates the shared store if it was left null, for example by loading a file that
		// contained null.
		if (iHistoryData == null) {
			iHistoryData = new UIObjectFieldHistoryData();
		}						

		// The popup is hidden whenever the panel is added, removed or moved, so it never floats
		// away from the field.
		addAncestorListener(new ObjAncestorListener());

		iTextField.addKeyListener(new KeyListener() {		
			public void keyTyped(KeyEvent e) {			
			}
	
			public void keyPressed(KeyEvent e) {			
			}
	
			// the numpad decimal key becomes a comma when the system decimal separator is a comma
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DECIMAL &&			    
					NumberUtils.getWindowsDecimalSeparator() != null &&
					",".equals(NumberUtils.getWindowsDecimalSeparator())) {
					e.setKeyChar(',');	
					e.setKeyCode(KeyEvent.VK_COMMA);
				}	
			}		
		});
		
		iTextField.addKeyListener(new KeyAdapter() {						
			@Override
			public void keyReleased(KeyEvent e) {
				// Arrow keys are left to CurUpActionListener and CurDownActionListener, and F4 to
				// the search, so they must not reset the list. Any other key clears the error and
				// open states and reopens the popup filtered by the new text.
				if (e.getKeyCode() != KeyEvent.VK_UP &&
					e.getKeyCode() != KeyEvent.VK_DOWN &&
					e.getKeyCode() != KeyEvent.VK_LEFT &&
					e.getKeyCode() != KeyEvent.VK_RIGHT &&
					e.getKeyCode() != KeyEvent.VK_F4 &&
					e.getKeyCode() != KeyEvent.VK_F5) {					
					setErrorState(false);
					setOpenedState(false);
					showHistory();
				}
			}
		});

		// showHistory also creates the popup when it is null, so history still works if this line
		// has not run.
		iPopupList = new UIObjectFieldPopupList(this);
	}

	/**
	 * Does nothing unless history is on and the field is editable and enabled. The lookup uses the
	 * right-trimmed text, falling back to "" if reading it fails.
	 */
	private void showHistory() {
		if (iHistory && iEditable && iEnabled) {
			String input = null;
			if(TelbetixUtility.isNumericObject(iTipo) && StringUtility.isEmptyString(StringUtility.rightTrim(iTextField.getText()))){
				input = "";
			} else {
				try {			
					input = StringUtility.rightTrim(iTextField.getText());
				} catch (Exception exc) {			
					input = "";
				} 
			}
			
			if(iPopupList == null){
				iPopupList = new UIObjectFieldPopupList(this);
			}
			if(DEBUG){
				LogManager.logSYSOUT("Show del KeyReleased");
			}
			iPopupList.show(lookup(input));
		}		
	}

	/**
	 * Returns the stored history values for this field's type and parameter that loadValues
	 * matches against aInput.
	 */
	public Object[] lookup(String aInput) {
		return iHistoryData.loadValues(iTipo, iParametro, aInput);
	}

	private void hidePopup() {
		if (iPopupList != null && iPopupList.isVisible()) {
			iPopupList.hide();
		}
	}

	/**
	 * The tooltip is set on the inner text field with the field name as a prefix; for example,
	 * name "CODE" and text "Item" give "CODE: Item".
	 */
	public void setToolTipText(String aText) {
		String vTTText = aText;
		if (!StringUtility.isEmptyString(iObjectFieldName)) {
			vTTText = iObjectFieldName + ": " + aText;
		}	
		iTextField.setToolTipText(vTTText);
	}


	public void setDescriptionLabel(JLabel aLabel) {
		iDescLabel = aLabel;
	}


	public void setColumns(int aColumns) {
		iTextField.setColumns(aColumns);
	}


	/**
	 * The argument must not be null, since equalsIgnoreCase is called on it first. For example,
	 * "n" maps to 2 and "X" to 0.
	 */
	public void setTypeControlMode(String aTypeControlModeAsString) {
		if(aTypeControlModeAsString.equalsIgnoreCase(" ") || StringUtility.isEmptyString(aTypeControlModeAsString)){	
			setTypeControlMode(0);
		} else if (aTypeControlModeAsString.equalsIgnoreCase("*")) {
			setTypeControlMode(1);
		} else if (aTypeControlModeAsString.equalsIgnoreCase("N") || aTypeControlModeAsString.equalsIgnoreCase("1")) {
			setTypeControlMode(2);
		} else if (aTypeControlModeAsString.equalsIgnoreCase("I")) {
			setTypeControlMode(3);
		} else if (aTypeControlModeAsString.equalsIgnoreCase("S")) {
			setTypeControlMode(4);
		} else {
			setTypeControlMode(0);		
		} 
	}

	/**
	 * Any value outside 0 to 4 falls back to 0.
	 */
	public void setTypeControlMode(int aTypeControlMode) {
		if (aTypeControlMode == 0 || aTypeControlMode == 4 ||
			aTypeControlMode == 1 || aTypeControlMode == 2 ||
			aTypeControlMode == 3) {				
			iTypeControlMode = aTypeControlMode;
		} else {
			iTypeControlMode = 0;
		}
	}

	public void setErrorStateShowed(boolean aShowError) {
		iErrorStateShowed = aShowError;
	}
	
	public void setOpenedStateShowed(boolean aShowOpen) {
		iOpenedStateShowed = aShowOpen;
	}
	
	/**
	 * Unlike setValue alone, this then runs executeControls, so listeners can be notified twice:
	 * once by setValue and once by the controls.
	 */
	public void setText(String aValue) {
		setValue(aValue);
		if (DEBUG) {LogManager.logSYSOUT("Controllo di setText");}
		executeControls();
	}

	/**
	 * Returns the validated response, which runs the controls and is null while the field is in
	 * error.
	 */
	public String getText() {
		return getResponse();
	}

	/**
	 * Runs the full controls, so it can clear the field or open a search dialog as a side effect.
	 */
	public boolean hasValidResponse() {
		executeControls();
		return(!iErrorState);
	}

	public boolean isInOpenState() {
		return(iOpenedState);
	}

	/**
	 * Reads the raw text without running controls. A code whose first character is '#' is never a
	 * search request, because '#' marks completion.
	 */
	public boolean isInSearchRequestedState() {
		boolean vResult = false;
		if(!iAcceptAllChar){
			String vResponse = getResponse(false);
			if (vResponse != null) {
				vResponse = vResponse.trim();
				if (vResponse.indexOf('#') != 0) {
					vResult = TelbetixUtility.hasSearchCharacter(iTipo, iParametro, vResponse);
				}
			}
		}
		return(vResult);
	}

	public boolean isInCompletionState() {
		return(isInCompletionState(StringUtility.rightTrim(getResponse(false))));
	}

	/**
	 * A lone "#" is a completion request. Otherwise any word that contains the open character "#"
	 * makes the value incomplete.
	 */
	protected boolean isInCompletionState(String aValue) {
		if (aValue.equals("#")) {				
			return(true);
		} else {
			// spaces inside parentheses must not split words
			String vTmpStr = "";
			int openPars = 0;
			for (int j = 0; j < aValue.length(); j++) {
				char chr = aValue.charAt(j);
				if (chr == '(') {
					openPars++;
				} else if (chr == ')') {
					openPars--;
				}
				if (chr == ' ' && openPars > 0) {					
					vTmpStr = vTmpStr + "%SPACE%";
				} else {
					vTmpStr = vTmpStr + chr;
				}
			}					
			aValue = vTmpStr;
	
			if (StringUtility.isNotEmptyString(aValue)) {
				// For example, "AB (C D#)" becomes "AB (C%SPACE%D#)", splits into "AB" and
				// "(C%SPACE%D#)", and the second word, restored to "(C D#)", is tested for "#".
				String []vWords = StringUtility.splitWords(aValue);
				if (vWords == null) {
					if (TelbetixUtility.hasOpenCharacter(iTipo, iParametro, aValue, "#")) {								
						return(true);
					}
				} else {
					for (int i = 0; i < vWords.length; i++) {
						vWords[i] = StringUtility.replace(vWords[i], "%SPACE%", " ");
						if (TelbetixUtility.hasOpenCharacter(iTipo, iParametro, vWords[i], "#")) {	
							return(true);
						}
					}
				}
			}
		}
		return(false);
	}

	public void setBlankAccepted(boolean aValue) {
	}

	
	public void setSelectable(boolean aSelectable) {
		iSelectable = aSelectable;
	}
	

	public boolean isSelectable() {
		return(iSelectable);
	}

	
	public void setNumericResponseAsTableFormat(boolean aNumericResponseAsTableFormat) {
		iNumericResponseAsTableFormat = aNumericResponseAsTableFormat;
	}


	/**
	 * Listeners and key bindings are added back only when the field was disabled before, so
	 * calling setEnabled(true) twice registers nothing extra.
	 */
	public void setEnabled(boolean aEnable) {
		super.setEnabled(aEnable);

		iIconLabel.setEnabled(aEnable);
		iTextField.setEnabled(aEnable);

		if (aEnable) {
			if (!iEnabled) {
				iIconLabel.addMouseListener(this.iLabelMouseListener);
				registerKeyboardActionsForTextfield();
			}
		} else {
			iIconLabel.removeMouseListener(this.iLabelMouseListener);
			unregisterKeyboardActionsFromTextfield();
		}

		iEnabled = aEnable;
	}


	/**
	 * Returns the field's own flag, which setEnabled keeps in step with the state passed to it.
	 */
	public boolean isEnabled() {
		return(iEnabled);
	}


	public void setHistoryEnabled(boolean aHistory) {
		iHistory = aHistory;
	}


	public boolean isHistoryEnabled() {
		return(iHistory);
	}

	/**
	 * While a shown error is active the field stays red, and the method returns before storing
	 * iEditable.
	 */
	public void setEditable(boolean aEditable) {
		iTextField.setEditable(aEditable);
		
		if (iErrorState && iErrorStateShowed) {
			iTextField.setBackground(Color.RED);
			return;
		} else {
			if (aEditable) {
				iTextField.setBackground(Color.white);
			} else {		
				iTextField.setBackground(getNotEditableBackground());
			}
		}
		iEditable = aEditable;
	}

	public String getResponse() {
		return(getResponse(true));
	}

	/**
	 * With aOnlyValid, the controls run first, and the result is null if they leave an error.
	 * Valid numbers are parsed with iDecimals and re-encoded by doubleToCode. Invalid numbers are
	 * blanked in mode 0, and in mode 1 unless the text is "*". Without aOnlyValid the raw text is
	 * kept.
	 */
	public String getResponse(boolean aOnlyValid) {		
		if (DEBUG) {LogManager.logSYSOUT("Controllo di getResponse");}
		if (aOnlyValid) {	
			executeControls();
		}

		String vValue = iTextField.getText();
		if(vValue!=null) vValue = StringUtility.rightTrim(vValue);
		
		if (TelbetixUtility.isNumericObject(iTipo) && StringUtility.isNotEmptyString(vValue)) {
			if(NumberUtils.isValidNumber(vValue)){
				try {
					Number vNum = StringUtility.getNumberFormat(iDecimals).parse(StringUtility.rightTrim(vValue));
					Double vNumDbl = new Double(vNum.doubleValue());		
					vValue = TelbetixUtility.doubleToCode(vNumDbl,iTextLength,iDecimals,iNumericResponseAsTableFormat);
				}catch(ParseException exc){	
					if(aOnlyValid){	
						vValue = new String("");
					}
				}
			} else if(iTypeControlMode == 1 && aOnlyValid && !"*".equals(vValue)){
				vValue = "";
			} else {
				if(aOnlyValid && iTypeControlMode == 0){
					vValue = "";
				}
			}
		}
		if (vValue == null) {vValue = "";}
	
		// A8 dates, and D8 dates with *YYMD, are normalized to their stored code unless they start
		// with "&". Text that validateDate cannot parse is returned as typed.
		if ((iTipo.equals("A8") || (iTipo.equals("D8") && "*YYMD".equals(iParametro))) && !StringUtility.startsWith(vValue, "&")) {
			Date vDate = validateDate(iTipo, iParametro, vValue, null);
			if(vDate!=null){
				GregorianCalendar vCale = new GregorianCalendar();
				vCale.setTime(vDate);
				vValue = TelbetixFormatUtility.dateToCode(vCale, iTipo, iParametro);
			}
		}
		
		if (aOnlyValid) {
			if(!iErrorState){			
				return(vValue);
			}else{				
				return(null);
			}				
		} else {			
			return(vValue);
		}
	}

	public Oggetto getOggetto() {
		return(getOggetto(true));
	}

	/**
	 * The object carries an empty description, unlike iOggetto, which holds the decoded one. With
	 * aOnlyValid, null means the controls found an error.
	 */
	public Oggetto getOggetto(boolean aOnlyValid) {
		if (aOnlyValid) {				
			String vValue = getResponse(true);
			if(iErrorState){
				return(null);
			} else {			
				return(new Oggetto(iTipo, iParametro, vValue, ""));
			}
		} else {
			String vValue = getResponse(false);
			return(new Oggetto(iTipo, iParametro, vValue, ""));
		}
		
	}


	/**
	 * Validates aValue, writes the display form into the field, decodes the description, saves
	 * history and notifies listeners. It does not run executeControls.
	 */
	public void setValue(String aValue) {
		String vCurrValue = iTextField.getText();
		if (vCurrValue == null && aValue == null) {
			return;			
		}	
		
		if (aValue != null) {
			aValue = StringUtility.rightTrim(aValue);
		}
		
		// A value equal to the current text after right-trimming is ignored entirely: no
		// validation and no notification. For example, text "AB" with setValue("AB  ") returns
		// here. A null aValue with non-null text skips this check and the block below, so
		// listeners receive null while the text stays.
		if (vCurrValue != null && vCurrValue.equals(aValue)) {
			return;			
		}	
		
		if (aValue != null) {		
			// A value containing a search character opens the search dialog instead of being
			// written.
			if (!iAcceptAllChar && TelbetixUtility.hasSearchCharacter(iTipo, iParametro, aValue)) {
				searchRequested(aValue);
				return;
			} else if (isInCompletionState(aValue)) {
				setOpenedState(true);
				iTextField.setText(aValue);
				iTxtFieldCurrValue = aValue;
			} else {
				boolean vIsNumeric = TelbetixUtility.isNumericObject(iTipo);
				// Validation uses the client session, the length, the decimals and the type
				// control mode; the result may also carry a canonical code and a description.
				TelbeTixObjectCheck vCheck = TelbetixUtility.isValidObject(MainGuiFrame.getClientSessionID(), iTipo,
										  iParametro, aValue, iTextLength, iDecimals, iTypeControlMode);
				
				if (vCheck.isValidObject()) {
					if (StringUtility.isNotEmptyString(vCheck.getCode()) && !vCheck.getCode().equals(aValue)) {
						aValue = vCheck.getCode();
					}	
					Double vDoubleValue = null;
					String vHistoryValue = aValue;
					// For numerics the field shows the number formatted with iDecimals, while
					// aValue keeps the stored code. In table format that code is first padded with
					// '0' to iTextLength characters. History saves the displayed string.
					if (vIsNumeric) {
						if (StringUtility.isNotEmpty(aValue)) {
							vDoubleValue = TelbetixUtility.codeToDouble(aValue, iTextLength, iDecimals, iNumericResponseAsTableFormat);
							if(iNumericResponseAsTableFormat){						
								if (MainApplication.DEBUG) {
									LogManager.info(LogManager.LOGGER.G30, "---- UIObjectField.setValue TableFormat valore=" + aValue);
								}
								aValue = StringUtility.toSizedString(aValue, iTextLength, false, '0');
							}  	
							String vStr = null;
							if (vDoubleValue == null) {
								vStr = aValue;
							} else {
								vStr = StringUtility.doubleToString(vDoubleValue, iDecimals);
							}
							vHistoryValue = vStr;
							iTextField.setText(vStr);
							iTxtFieldCurrValue = vStr;
						} else {
							iTextField.setText(aValue);
							iTxtFieldCurrValue = aValue;
						}
					} else if (!(iTipo.equals("A8") || (iTipo.equals("D8") && iParametro.equals("*YYMD")))) {
						if (iTipo.equals("J1") && iParametro.equals("FONTSIZE")) {
							if (StringUtility.isEmptyString(aValue)) {
								iTextField.setText("");
								iTxtFieldCurrValue = "";
							} else {
								iTextField.setText(aValue);
								iTxtFieldCurrValue = aValue;
							}
						} else if(TelbetixUtility.isColorGraphicObject(iTipo, iParametro)) {
							if (StringUtility.isEmptyString(aValue)) {
								iTextField.setText("");
								iTxtFieldCurrValue = "";
							} else {
								iTextField.setText(aValue);
								iTxtFieldCurrValue = aValue;
							}
						} else {
							iTextField.setText(aValue);
							iTxtFieldCurrValue = aValue;
						}
					} else if (StringUtility.startsWith(aValue, "&")) {
						iTextField.setText(aValue);
						iTxtFieldCurrValue = aValue;
					} else {
						Date vDate = TelbetixUtility.codeToDate("D8", "*YYMD", aValue);
						if(vDate!=null){
							iTxtFieldCurrValue = TelbetixFormatUtility.dateToCodeWithBars(vDate,"D8","*YYMD");
							iTextField.setText(iTxtFieldCurrValue);
						} else {
							iTextField.setText(aValue);
							iTxtFieldCurrValue = aValue;
						}						
					}
					

					if (!iNumericResponseAsTableFormat && MainApplication.DEBUG) {	
						LogManager.info(LogManager.LOGGER.G30, "---- UIObjectField.setValue valore=" + aValue);
					}
					String vDecodifica = "";
					// The validator's description is used when present; otherwise a separate
					// decodeObject call provides it.
					if (StringUtility.isNotEmptyString(iTipo) && StringUtility.isNotEmptyString(aValue)) {	
						if (StringUtility.isNotEmptyString(vCheck.getDec())) {
							vDecodifica = vCheck.getDec();
						} else {							
							vDecodifica = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), iTipo, 
																    iParametro, aValue);
						}
					}
					iOggetto = new Oggetto(iTipo, iParametro, aValue, vDecodifica);
					setIcon(); 
					setErrorState(false);
					vHistoryValue = StringUtility.rightTrim(vHistoryValue);
					if (iHistory && !StringUtility.isEmptyString(aValue)) {					
						iHistoryData.saveValue(iTipo, iParametro, vHistoryValue);
					}
					if (iDescLabel != null) {
						if (DEBUG) {LogManager.logSYSOUT("descrizione - " + iOggetto.getDescrizione());}
						String vDesc = iOggetto.getDescrizione();
						// For example, with iMaxDescLength 9 the description "Warehouse North" is
						// shown as "Warehouse".
						if(iMaxDescLength > 0 && vDesc != null && vDesc.length() > iMaxDescLength) {
							vDesc = vDesc.substring(0, iMaxDescLength);
						}	
						iDescLabel.setText(vDesc);
					}
					if (iDescListenerList != null) {
						notifyToAllListenersAsDescription(iOggetto.getDescrizione());
					}
				} else {
					// An invalid value stays visible so the user can correct it; the method
					// returns in the red error state without notifying any listener.
					iTextField.setText(aValue);
					iTxtFieldCurrValue = aValue;
					if (vIsNumeric) {
						iErrorMessage = LangManager.getMessage("MSG.0021");
					} else {
						if (vCheck.getErrorMessage() != null) {
							iErrorMessage = vCheck.getErrorMessage();
						} else {
							iErrorMessage = LangManager.getMessage("MSG.0023");
						}
					}
					setErrorState(true);
					return;
				}
			}
		}			

		// Listeners are notified in the order Testo, Tipo, Parametro.
		notifyToAllListenersAsTesto(aValue);
		notifyToAllListenersAsTipo(aValue);
		notifyToAllListenersAsParametro(aValue);
		
	}

	/**
	 * Returns at once when the text is already equal. Otherwise the write runs in a SwingWorker's
	 * construct method instead of inline, and the cached value is updated with it.
	 */
	private void textFieldSetText(String aText) {
		final String vText = aText;

		if (StringUtility.equals(aText, iTextField.getText())) {
			return;
		}
		
	    SwingWorker worker = new SwingWorker() {
	       public Object construct() {
			   iTextField.setText(vText);
			   iTxtFieldCurrValue = vText;
			   return(null);   
		   }
		};  
		worker.start(); 
		
	}
	
	public void setForeground(Color aColor) {
		super.setForeground(aColor);
		// iTextField is null while JPanel's constructor runs, so only the panel itself is updated
		// then.
		if (iTextField != null) {
			iTextField.setForeground(aColor);
		}
	}


	public void setBackground(Color aColor) {
		super.setBackground(aColor);
		if (iTextField != null) {
			iTextField.setBackground(aColor);
		}
	}	



	public void setFont(Font aFont) {
		super.setFont(aFont);
		if (iTextField != null) {
			iTextField.setFont(aFont);
		}
	}


	/**
	 * Lists are created on first use. Adding the same listener twice makes it receive each event
	 * twice.
	 */
	public void addTipoListener(TipoListener aTipoListener) {
		if (iTipoListenerList == null) {
			iTipoListenerList = new Vector<TipoListener>();
		}
		iTipoListenerList.addElement(aTipoListener);
	}

	public void addParametroListener(ParametroListener aParametroListener) {
		if (iParametroListenerList == null) {
			iParametroListenerList = new Vector<ParametroListener>();
		}
		iParametroListenerList.addElement(aParametroListener);
	}

	public void addTestoListener(TestoListener aTestoListener) {
		if (iTestoListenerList == null) {
			iTestoListenerList = new Vector<TestoListener>();
		}
		iTestoListenerList.addElement(aTestoListener);
	}

	public void addDescriptionListener(DescriptionListener aDescriptionListener) {
		if (iDescListenerList == null) {
			iDescListenerList = new Vector<DescriptionListener>();
		}
		iDescListenerList.addElement(aDescriptionListener);
	}

	

	/**
	 * The icon sits in column 0 with no horizontal weight, and the text panel in column 1 takes
	 * the extra width.
	 */
	private void createPanel() {
		setLayout(new GridBagLayout());
		
		iLabelMouseListener = new ObjMouseListener();
		iIconLabel = new JLabel();
		if (iObjectFieldName != null) {
			iIconLabel.setName("ICONLABEL_" + iObjectFieldName);
		} else {
			iIconLabel.setName("ICONLABEL");
		}
		
		iIconLabel.setFocusable(false);
		// setIcon works here because iIconLabel has just been created and iOggetto was set by the
		// constructor.
		setIcon();

		iIconLabel.addMouseListener(iLabelMouseListener);
		GridBagUtility.addGui(this, iIconLabel, 0, 0,				
				1,1, 
				0.0D, 1D, 
				GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER,
				new Insets(1,1,1,2));
		
		iTextField.addMouseListener(iLabelMouseListener);
		// At this point only TextFocusListener is attached, because iFocusListenerList is still
		// empty.
		enableFocusListeners();

		registerKeyboardActionsForTextfield();

		iTextFieldPanel.add(iTextField, BorderLayout.CENTER);
		GridBagUtility.addGui(this, iTextFieldPanel, 1, 0,				
				1, 1,
				1D, 1D, 
				GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST,
				new Insets(1,2,1,1));
		
		createTooltip();
		
		// For example, length 10 gives 40 + 11 × 3 = 73 pixels. On a screen 1024 pixels wide the
		// width is capped at 604. Minimum, preferred and maximum sizes are all equal, so the panel
		// keeps a fixed 21-pixel height.
		int width = 40 + (iTextLength + 1) * 3;
		if ((width + 420) > FrameUtilites.getScreenSize().width) {
			width = (int) (FrameUtilites.getScreenSize().width - 420.0f); 
		}
		Dimension vDim = new Dimension(width, 21);
		setMinimumSize(vDim);
		setPreferredSize(vDim);
		setMaximumSize(vDim);
		
	}
	
	public void removeIconLabelMouseListener() {
		iIconLabel.removeMouseListener(iLabelMouseListener);
	}
	
	/**
	 * New keystroke objects are created on each call and stored in the fields, so the unregister
	 * method always removes the latest bindings.
	 */
	private void registerKeyboardActionsForTextfield() {	
 		
		iF4KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, false);
		iF5KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false);


		iDOWNKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false);
		iUPKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false);
		
		
		iTextField.registerKeyboardAction(new F4ActionListener(), iF4KeyStroke, JComponent.WHEN_FOCUSED);
		
		iTextField.registerKeyboardAction(new CurDownActionListener(), iDOWNKeyStroke, JComponent.WHEN_FOCUSED);
		iTextField.registerKeyboardAction(new CurUpActionListener(), iUPKeyStroke, JComponent.WHEN_FOCUSED);
	}

	/**
	 * The null checks cover keystrokes that were never created.
	 */
	private void unregisterKeyboardActionsFromTextfield() {	

		if (iF4KeyStroke != null) {
			iTextField.unregisterKeyboardAction(iF4KeyStroke);
		}

		if (iF5KeyStroke != null) {
			iTextField.unregisterKeyboardAction(iF5KeyStroke);
		}

		if (iDOWNKeyStroke != null) {
			iTextField.unregisterKeyboardAction(iDOWNKeyStroke);
		}


		if (iUPKeyStroke != null) {
			iTextField.unregisterKeyboardAction(iUPKeyStroke);
		}
	}
	
	/**
	 * An explicit iTooltip takes precedence; otherwise the text is generated from the current type
	 * and parameter.
	 */
	private void createTooltip() {
		if (iTooltip != null && iTooltip.length() > 0) {
			setToolTipText(iTooltip);
		} else {
			setToolTipText(getToolTipText(iTipo, iParametro));
		}
	}



	/**
	 * A null type gives a generic message; otherwise the message is built with the type and
	 * parameter.
	 */
	public static String getToolTipText(String aTipo, String aParametro) {
		if (aTipo == null) {
			return(LangManager.getMessage("LAB.0271"));
		} else {
			return(LangManager.getMessage("LAB.0272", aTipo, aParametro));
		}
	}	

	
	/**
	 * A non-editable field takes its container's background here, or the main frame's when there
	 * is no container.
	 */
	public void setErrorState(boolean aErrorState) {
		iErrorState = aErrorState;
		
		// A shown error paints the field red and puts iErrorMessage in the description label.
		// Clearing it restores white, or the non-editable background.
		if (iErrorState && iErrorStateShowed) {
			iTextField.setBackground(Color.RED);
			if (iDescLabel != null) {
				iDescLabel.setText(iErrorMessage);
			}		
		} else {
				
			if (iEditable) {
				iTextField.setBackground(Color.WHITE);
			} else {
				iTextField.setBackground(getNotEditableBackground());
			}
		}
	}

	/**
	 * Uses the container's background first, then the main frame's, then the default background of
	 * a new Frame.
	 */
	private Color getNotEditableBackground() {
		if (iContainer != null) {
			return iContainer.getBackground();
		} else if (MainGuiFrame.getFramePrincipale() != null) {
			return MainGuiFrame.getFramePrincipale().getBackground();
		}
		return new Frame().getBackground();
	}

	private void setOpenedState(boolean aOpenedState) {
		iOpenedState = aOpenedState;
		// When painted, the description label shows a fixed message in place of a description.
		if (iOpenedState && iOpenedStateShowed) {
			iTextField.setBackground(Color.YELLOW);	
			if (iDescLabel != null) {				    												
				iDescLabel.setText(LangManager.getMessage("LAB.0085"));
			}						
		} else {			
			if (iEditable) {
				iTextField.setBackground(Color.WHITE);
			} else {
				iTextField.setBackground(getNotEditableBackground());
			}
		}
	}

	
	/**
	 * Empty codes and codes starting with "&" are always valid. Every other case falls to one of
	 * three rule sets: dates, J1/VAR variables, or the generic validator.
	 */
	private TelbeTixObjectCheck isValidInput(String aObjCode, boolean aAfterUserInput) {
		TelbeTixObjectCheck vCheckOK = new TelbeTixObjectCheck();
		vCheckOK.setValidObject(Boolean.valueOf(true));
		TelbeTixObjectCheck vCheckNO_OK =  new TelbeTixObjectCheck();
		vCheckNO_OK.setValidObject(Boolean.valueOf(false));
		
		if(StringUtility.isEmptyString(aObjCode)){
			return(vCheckOK);
		}
		
		if(aObjCode.startsWith("&")){
			return(vCheckOK);
		}

		if((iTipo.equals("A8") || (iTipo.equals("D8") && "*YYMD".equals(iParametro)))){
			Date d = validateDate(iTipo, iParametro, aObjCode, null);
	        // An unparseable date is valid only in mode 2, in mode 1 when it starts with "*", or
	        // in mode 3 when the validator accepts it.
	        if (d == null) {
	            if (iTypeControlMode == 2) {
	            	return(vCheckOK);
	            } else if (iTypeControlMode == 1 && aObjCode.startsWith("*")) {                                                      
	            	return(vCheckOK);
	            } else if (iTypeControlMode == 3) {                
					return(TelbetixUtility.isValidObject(MainGuiFrame.getClientSessionID(), iTipo, iParametro, aObjCode, -1, -1, iTypeControlMode));            		
	            } else { 
	            	return(vCheckNO_OK);
	            }
	        } else {
	        	return(vCheckOK);
	        }
     	} else if (iTipo.equals("J1") && "VAR".equals(iParametro)) {
     		// A plain variable name is valid only if the variable has a value. Prefixed codes need
     		// exactly two ';' after the 4-character prefix; for example, "IMG:a;b;c" is accepted
     		// and "IMG:a;b" is not.
     		if (!aObjCode.startsWith("IMG:") && !aObjCode.startsWith("FLR:") && !aObjCode.startsWith("ICO:")) {
     			TelbeTixObjectCheck vCheck = new TelbeTixObjectCheck();
     			vCheck.setValidObject(UIVariableManager.getVarValue(aObjCode)!= null);
     			return(vCheck);
     		} else {
     			String vSubStr = aObjCode.substring(4);
     			if (StringUtility.countMatches(vSubStr, ";") == 2) {
     				return(vCheckOK);
     			} else {
     				return(vCheckNO_OK);
     			}
     		}
     	} else {     	
			// The validator is called with -1 for length and decimals, so any length check is done
			// separately on the next lines.
			TelbeTixObjectCheck vCheck = TelbetixUtility.isValidObject(MainGuiFrame.getClientSessionID(), iTipo, 
			          							iParametro, aObjCode, -1, -1, iTypeControlMode);
     		if (vCheck.isValidObject()) {
     			// For example, with the check enabled and iTextLength 5, "ABCDEF" is refused;
     			// lengths from 999 up are never checked.
     			if (iCheckResponseLength && aObjCode != null && aObjCode.length() > iTextLength && iTextLength<999) {
     				vCheck.setValidObject(Boolean.FALSE);
     			}
     			return(vCheck);
     		} else {
     			return(vCheckNO_OK);
     		}
     	}     	
	}

	public boolean isCheckResponseLengthEnabled() {
		return(iCheckResponseLength);
	}

	public void setCheckResponseLengthEnabled(boolean aCheckResponseLength) {
		iCheckResponseLength = aCheckResponseLength;
	}
	
	
	private void notifyToAllListenersAsTipo(String aText) {
		if (iTipoListenerList != null) {
			// Event ids used by the four notify methods: 0 for type, 1 for parameter, 2 for text
			// and 3 for description.
			FieldEvent vFieldEvent = new FieldEvent(this, 0, aText);
			for (int i = 0; i < iTipoListenerList.size(); i++) {			
				iTipoListenerList.elementAt(i).notifyTipo(vFieldEvent);	
			}
		}		
	}

	private void notifyToAllListenersAsParametro(String aText) {		
		if (iParametroListenerList != null) {
			FieldEvent vFieldEvent = new FieldEvent(this, 1, aText);
			for (int i = 0; i < iParametroListenerList.size(); i++) {			
				iParametroListenerList.elementAt(i).notifyParametro(vFieldEvent);
			}
		}		
	}

	private void notifyToAllListenersAsTesto(String aText) {		
		notifyToAllListenersAsTesto(aText, null);
	}

	/**
	 * When triggered by focus loss, the Testo event also carries the FocusEvent.
	 */
	private void notifyToAllListenersAsTesto(String aText, FocusEvent evt) {		
		if (iIsNotifyTestoEnabled && iTestoListenerList != null) {
			FieldEvent vFieldEvent = new FieldEvent(this, 2, aText, evt);
			for (int i = 0; i < iTestoListenerList.size(); i++) {			
				iTestoListenerList.elementAt(i).notifyTesto(vFieldEvent);
			}
		}		
	}


	private void notifyToAllListenersAsDescription(String aText) {		
		if (iDescListenerList != null) {
			FieldEvent vFieldEvent = new FieldEvent(this, 3, aText);
			for (int i = 0; i < iDescListenerList.size(); i++) {			
				iDescListenerList.elementAt(i).notifyDescription(vFieldEvent);
			}
		}		
	}
	

	
	/**
	 * Called when a linked field notifies its text, which becomes this field's type. An equal type
	 * after right-trimming is ignored. Otherwise clearAll first empties the field and sends null
	 * to this field's own listeners.
	 */
	public void notifyTipo(FieldEvent aFieldEvent) {
		String vTipo = aFieldEvent.iStringaNotificata;
		if (vTipo==null) vTipo = "";
		if (StringUtility.rightTrim(iTipo).equals(StringUtility.rightTrim(vTipo))) {		
			return;
		}		
		
		clearAll();
		
		iTipo = vTipo;
		if (iTipo != null && iParametro != null) {
			iOggetto = new Oggetto(iTipo, iParametro, "", "");
		} else {
			iTipo = "";
			iParametro = "";
			iOggetto = new Oggetto("", "", "", "");
		}
		setIcon();
		createTooltip();
		// Only case-sensitive types change the case policy here; a change to a case-insensitive
		// type keeps the previous policy.
		if (TelbetixUtility.isCaseSensitive(iTipo, iParametro)) {
			setCasePolicy(0);
		}else if (TelbetixUtility.isNumericObject(iTipo)) {
			iSelectable = false;
		}	
	}

	/**
	 * Works like notifyTipo for the parameter, and also makes the field editable again.
	 */
	public void notifyParametro(FieldEvent aFieldEvent) {		
		String vParametro = aFieldEvent.iStringaNotificata;
		String vPrevParam = iParametro;
		if (vParametro==null) vParametro = "";
		if (StringUtility.rightTrim(iParametro).equals(StringUtility.rightTrim(vParametro))) {		
			return;
		}		
		
		clearAll();
		
		iParametro = vParametro;
		if (iTipo != null) {
			iOggetto = new Oggetto(iTipo, iParametro, "", "");
			setIcon();
			createTooltip();
			setEditable(true);			
		}

		// switching to or from a password field needs a different text field class
		if ("PWD".equals(vPrevParam) || "PWD".equals(iParametro)) {
			rebuildTextField();
		} else {
			setCaseAndLength();			
		}
		
		if (!TelbetixUtility.isColorGraphicObject(iTipo, iParametro)) {
			if (TelbetixUtility.isFontGraphicObject(iTipo, iParametro)) {
				if (iParametro.equals("FONTSIZE")) {
					setValue("");
				}
			} else if (TelbetixUtility.isNumericObject(iTipo)) {
				iSelectable = false;
			}
		}
	}
	
	/**
	 * Order matters: focus listeners are removed from the old field before it leaves the panel.
	 * Its action listeners are carried over, and key listeners are copied from the panel, where
	 * addKeyListener mirrored them. Key bindings and focus listeners are then reattached to the
	 * new field.
	 */
	private void rebuildTextField() {
		disableFocusListeners();
		ActionListener[] vActionListeners = iTextField.getActionListeners();
		iTextFieldPanel.remove(iTextField);
		// Unlike the constructor, the password field here is sized by iTextLength. Non-password
		// fields turn history back on and run historySetups again.
		if (TelbetixUtility.isPasswordObject(iTipo, iParametro)) {
			iHistory = false;
			iTextField = new JPasswordField(iTextLength) {
				private static final long serialVersionUID = 8949375630428011693L;

				@Override
				public void transferFocus() {
					super.transferFocus();
				}

				@Override
				public void transferFocusBackward() {
					getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentBefore(
											getFocusCycleRootAncestor(), UIObjectField.this).requestFocus();
				}												
			};
		} else if(iTextLength<999){
			iHistory = true;
			iTextField = new JTextField(iTextLength) {
				private static final long serialVersionUID = 8949375630428011693L;

				@Override
				public void transferFocus() {
            		if (iHistory && iPopupList != null) {
            			iPopupList.hide();
					}
					super.transferFocus();
				}

				@Override
				public void transferFocusBackward() {
					if (iHistory && iPopupList != null) {
            			iPopupList.hide();
					}
					getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentBefore(
									getFocusCycleRootAncestor(), UIObjectField.this).requestFocus();
				}												
			};
			historySetups();
		} else {			
			iHistory = true;
			iTextField = new JTextField() {
				private static final long serialVersionUID = 8949375630428011693L;

				@Override
				public void transferFocus() {
            		if (iHistory && iPopupList != null) {
            			iPopupList.hide();
					}
					super.transferFocus();
				}

				@Override
				public void transferFocusBackward() {
					if (iHistory && iPopupList != null) {
            			iPopupList.hide();
					}
					getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentBefore(
									getFocusCycleRootAncestor(), UIObjectField.this).requestFocus();
				}												
			};
			historySetups();
		}
		setCaseAndLength();
		iTextField.addMouseListener(iLabelMouseListener);
		for (KeyListener vKeyListener : super.getKeyListeners()) {
			iTextField.addKeyListener(vKeyListener);
		}
		for (ActionListener vActionListener : vActionListeners) {
			iTextField.addActionListener(vActionListener);
		}
		iTextFieldPanel.add(iTextField, BorderLayout.CENTER);
		iTextFieldPanel.revalidate();
		registerAltKeyForTextField();
		registerKeyboardActionsForTextfield();
		enableFocusListeners();
	}

	/**
	 * The field is emptied and the description label gets a placeholder message. Every listener
	 * receives null, and the object is reset to an empty code. Exceptions from setText are
	 * ignored.
	 */
	public void clearAll() {
		try { 
			iTextField.setText(""); 
			iTxtFieldCurrValue = "";
		} catch (Exception e) { 
		}
		
		if (iDescLabel != null) {
			iDescLabel.setText(LangManager.getMessage("LAB.0086"));
		}
		if (iDescListenerList != null) {
			notifyToAllListenersAsDescription(null);
		}
		if (iTipoListenerList != null) {
			notifyToAllListenersAsTipo(null);
		}
		if (iParametroListenerList != null) {
			notifyToAllListenersAsParametro(null);
		}
		if (iTestoListenerList != null) {
			notifyToAllListenersAsTesto(null);
		}
		if (iTipo!= null && iParametro != null) {
			iOggetto = new Oggetto(iTipo, iParametro, "", "");
		} else {
			iOggetto = new Oggetto("", "", "", "");
		}
		setIcon();
	}

	


	public void searchRequested(String aDaCodice) {
		// Also blocks a second search while the dialog of this one is open.
		if (isDisableSearch()) return;
		
		if (iTipo != null && iParametro != null && iEnabled) {
			if(TelbetixUtility.isNumericObject(iTipo)){
				return;
			}
			// While the dialog is open, searching is blocked, the wait cursor shows and focus
			// listeners are detached, so the dialog taking focus does not trigger executeControls.
			setDisableSearch(true);
			// The original text is kept so it can be restored if the dialog is cancelled.
			String vCurValue = iTextField.getText();
			CursorUtility.setWaitCursor(iContainer);
			disableFocusListeners();
			Oggetto vSelectedObject = null;
			String vTipo = iTipo;
			String vParametro = iParametro;
			String vCodice = aDaCodice;
			int vPos = -1;
			if (iSearchClass == null) {
				// "[?" and "[!" start a search on variables
				if(StringUtility.contains(aDaCodice, "[?") || StringUtility.contains(aDaCodice, "[!")){
					vTipo = "J1";
					if(StringUtility.contains(aDaCodice, "[?")){
						vParametro = "VAR_DIR";
						vPos = aDaCodice.indexOf("[?");
					} else {
						vParametro = "VAR";
						vPos = aDaCodice.indexOf("[!");
					}
					// For example, "ABC[?X" searches type J1 with parameter VAR_DIR and code "X",
					// remembering position 3.
					vCodice = aDaCodice.substring(vPos+2);
				} 				
				UITelbetixObjectSearch vSearch = new UITelbetixObjectSearch(iContainer, iGuiEventListener, vTipo, vParametro, vCodice);
				if (iFiltro != null) {
					vSearch.setFiltro(iFiltro);
				}
				if (iQuery != null) {
					vSearch.setQuery(iQuery);
				}					
				vSearch.doSearch();
				vSelectedObject = vSearch.getSelectedObject();			
			} else {
				// The custom search class receives the field's own type and parameter, not the J1
				// variable redirection, together with any extra search info.
				iSearchClass.setTipo(iTipo);
				iSearchClass.setParametro(iParametro);
				iSearchClass.setCodice(aDaCodice);
				iSearchClass.setExtraInfo(iExtraInfo);
				if (!StringUtility.isEmptyString(aDaCodice)) {
					iSearchClass.setCodice(aDaCodice);
				}
				iSearchClass.doSearch();
				vSelectedObject = iSearchClass.getSelectedObject();
			}


			// A selection is right-trimmed and saved to history before being applied.
			if (vSelectedObject != null) {
				if (iHistory) {
					if(iPopupList != null){
						iPopupList.hide();
					}
					String vValue = vSelectedObject.getCodice();
					if (TelbetixUtility.isGenericObject(iTipo)) {
						vValue = StringUtility.rightTrim(vValue);
					} else {
						if (vValue != null) {
							vValue = StringUtility.rightTrim(vValue);
						}
					}
					if (iHistory && !StringUtility.isEmptyString(vValue)) {					
						iHistoryData.saveValue(iTipo, iParametro, vValue);
					}
				}
				// For variable searches the text before the marker is kept and the selection is
				// appended in brackets. For example, "ABC[?X" with selection "V1" becomes
				// "ABC[V1]". An empty selection leaves "ABC".
				if(TelbetixUtility.isLoocupVarObject(vTipo, vParametro)){
					if (vPos >= 0) {
						vCodice = aDaCodice.substring(0, vPos);
						if(StringUtility.isNotEmpty(vSelectedObject.getCodice())){
							vCodice = vCodice + "[" + vSelectedObject.getCodice() + "]";
						}
						setValue(vCodice);
					} else {
						setValue(vSelectedObject.getCodice());
					}		 
				} else {
					setValue(vSelectedObject.getCodice());
				}
				// Focus and border removal are deferred until the dialog has finished closing.
				SwingUtilities.invokeLater(new Runnable() {
		            public void run() {						
						iTextFieldPanel.setBorder(null);
						requestFocus();
		            }
		        });		 
			} else {
				SwingUtilities.invokeLater(new Runnable() {
		            public void run() {						
						requestFocus();
		            }
		        });		 
				// On cancel, text that still holds search characters is trimmed. OG/J5 cuts at the
				// first "/" or ";" found after position 0; for example, "ABC/x" becomes "ABC".
				// Path objects cut at the last "[!", "[?", "!" or "?", tried in that order. Other
				// types are cleared, and text without search characters is restored.
				if (isInSearchRequestedState()) {
					if("OG".equalsIgnoreCase(iTipo) && "J5".equalsIgnoreCase(iParametro)){
						vPos = -1;
						int vPos2 = -1;
						if (vCurValue != null && ((vPos = vCurValue.indexOf("/")) > 0 || (vPos2 = vCurValue.indexOf(";")) > 0)) {
							if (vPos2 > vPos) {
								vCurValue = vCurValue.substring(0, vPos2);
							} else {
								vCurValue = vCurValue.substring(0, vPos);
							}
							iTextField.setText(vCurValue);
							iTxtFieldCurrValue = vCurValue;
						} else {
							iTextField.setText("");
							iTxtFieldCurrValue = "";
						}
					} else if ("J1".equals(iTipo) && ("PATHFILE".equals(iParametro) || "PATHDIR".equals(iParametro))){
						if(vCurValue != null) {
							vPos = vCurValue.lastIndexOf("[!");
							if (vPos >= 0) {
								vCurValue = vCurValue.substring(0, vPos);
							} else if ((vPos = vCurValue.lastIndexOf("[?")) >= 0) {
								vCurValue = vCurValue.substring(0, vPos);
							} else if ((vPos = vCurValue.lastIndexOf("!")) >= 0) {
								vCurValue = vCurValue.substring(0, vPos);
							} else if ((vPos = vCurValue.lastIndexOf("?")) >= 0) {
								vCurValue = vCurValue.substring(0, vPos);
							}
							iTextField.setText(vCurValue);
							iTxtFieldCurrValue = vCurValue;
						} else {
							iTextField.setText("");
							iTxtFieldCurrValue = "";
						}
					} else {
						iTextField.setText("");
						iTxtFieldCurrValue = "";
					}
				} else {
					iTextField.setText(vCurValue);
					iTxtFieldCurrValue = vCurValue;
				}
			}	
			// The cleanup steps reverse the setup steps above, and the container is brought back
			// to front.
			enableFocusListeners();
			setDisableSearch(false);
			CursorUtility.setDefaultCursor(iContainer);
			if (iContainer != null) {
				iContainer.toFront();
			}
		}
	}	

	public void setExtraSearchInfo(Object aExtraInfo) {
		iExtraInfo = aExtraInfo;
	}	
	
	/**
	 * getOggetto runs the controls first, so no menu appears while the field is in error.
	 */
	public void showPopup(MouseEvent evt) {
		Oggetto vOggetto = getOggetto();
		if (vOggetto != null) {
			CursorUtility.setWaitCursor(iContainer);
			Component vSource = (iSourceComponent == null ? this : iSourceComponent);
			UIPopupMenu vPopup = new UIPopupMenu(iContainer, 
												 iGuiEventListener, 
												 vSource,
												 iSessionID, vOggetto);
												 										 
			CursorUtility.setDefaultCursor(iContainer);
			
			vPopup.show(this, evt.getX(), evt.getY());
			
		}
	}
	
	/**
	 * Unlike isInSearchRequestedState, this reads the raw text and honours the accept flags for
	 * '/', '+' and '%', but gives '#' no special treatment.
	 */
	public boolean isSearchRequested() {
		if(iAcceptAllChar){
			LogManager.info(LogManager.LOGGER.G30, "UIObjectFiled.isSearchRequested - iAcceptAllChar = True");
			return(false);
		} else {
			String vCode = StringUtility.rightTrim(iTextField.getText().toString());
		
			if ((vCode.startsWith("/") && !iAcceptSlashChar) ||
				(vCode.startsWith("+") && !iAcceptPlusChar)	||
				(vCode.startsWith("%") && !iAcceptPerCentChar)
				) {
				return(false);				
			} else {			
				if (TelbetixUtility.hasSearchCharacter(iTipo, iParametro, vCode)) {
					return(true);
				} else {
					return(false);
				}
			}
		}
	}

	
	private void executeControls() {
		executeControls(null);
	}

	private void executeControls(FocusEvent evt) {		

		// Focus listeners are detached while the controls run. Clearing, setting text or opening a
		// search dialog here would otherwise fire focusLost again and re-enter this method. Every
		// return path below re-attaches them. In the search branch they are re-attached first and
		// searchRequested detaches them again while its dialog is open.
		disableFocusListeners();
	
		String vCode = null;			
		boolean vIsNumeric = TelbetixUtility.isNumericObject(iTipo);
				
		vCode = StringUtility.rightTrim(iTextField.getText().toString());
			
		// A disallowed leading '/', '+' or '%' empties the field via clearAll. A search character
		// hands the text to searchRequested.
		if (!iAcceptAllChar) {
			if ((vCode.startsWith("/") && !iAcceptSlashChar) ||
				(vCode.startsWith("+") && !iAcceptPlusChar) ||
				(vCode.startsWith("%") && !iAcceptPerCentChar)
				) {
				enableFocusListeners();
				clearAll();
				return;
			} else if (TelbetixUtility.hasSearchCharacter(iTipo, iParametro, vCode)) {
				enableFocusListeners();
				searchRequested(vCode);
				return;				
			}
		}
		
		if (vCode == null) {
			vCode = "";

				
			notifyToAllListenersAsTipo(vCode);
			notifyToAllListenersAsParametro(vCode);
			notifyToAllListenersAsTesto(vCode, evt);

			enableFocusListeners();
			return;
		} else if (StringUtility.isEmptyString(vCode)) {
			vCode = " ";
		}
		if (!StringUtility.isNotEmpty(vCode)){
			vCode = StringUtility.rightTrim(vCode);
		}


		// Incomplete input only gets the yellow open state, with no validation and no
		// notification.
		if (!iAcceptAllChar && isInCompletionState(vCode)) {
			setOpenedState(true);
		} else {
			TelbeTixObjectCheck vCheck = isValidInput(vCode, true);
			
			if (vCheck.isValidObject()) {
				
				if (vIsNumeric && StringUtility.isNotEmptyString(vCode)) {
					try {
						if(iTypeControlMode == 0) {
							// Overflow check, in mode 0 only. For example, length 7 with 2
							// decimals gives a maximum of 10^5 = 100000. The value 123456.78 is
							// refused with the message "Overflow (Max: 99999.99)".
							double vMax = Math.pow(10, iTextLength-iDecimals);  
							vCode = vCode.trim();
							Number vNum = StringUtility.getNumberFormat(iDecimals).parse(vCode);
							if (Math.abs(vNum.doubleValue()) >= vMax) {
								notifyToAllListenersAsTipo(null);
								notifyToAllListenersAsParametro(null);
								notifyToAllListenersAsTesto(null, evt);
								double vMaxValue = (vMax - (Math.pow(10, (iDecimals*-1))));
								iErrorMessage = "Overflow (Max: " + vMaxValue + ")";
								setErrorState(true);
								enableFocusListeners();
								return;
							}
						}
					} catch (ParseException exc) {
						notifyToAllListenersAsTipo(null);
						notifyToAllListenersAsParametro(null);
						notifyToAllListenersAsTesto(null, evt);
						iErrorMessage = LangManager.getMessage("MSG.0022");
						setErrorState(true);
						enableFocusListeners();
						return;
					}
				}			

				// A canonical code returned by the validator replaces the typed text.
				if (!vIsNumeric) {
					if(StringUtility.isNotEmptyString(vCheck.getCode()) && !vCheck.getCode().equals(vCode)){
						vCode = vCheck.getCode();
						iTextField.setText(vCode);
					}
					vCode = StringUtility.rightTrim(vCode);			
				}
				
				String vHistoryValue = vCode;

				
				if (vIsNumeric) {
					// Blank numeric input is accepted as empty. Otherwise the text is parsed, the
					// stored code comes from doubleToCode, and the formatted display string is
					// both written back to the field and used for history.
					if (iTypeControlMode == 0) {
						if (vCode == null || StringUtility.isEmptyString(vCode)) {
							vCode = "";
							if (iDescListenerList != null) {
								notifyToAllListenersAsDescription("");
							}
							notifyToAllListenersAsTipo(vCode);
							notifyToAllListenersAsParametro(vCode);
							notifyToAllListenersAsTesto(vCode, evt);
							setErrorState(false);
							enableFocusListeners();
							return;
						}
						try {
							Number vNum = StringUtility.getNumberFormat(iDecimals).parse(vCode);
							Double vNumDbl = new Double(vNum.doubleValue());
							vHistoryValue = StringUtility.doubleToString(vNumDbl, iDecimals);
							vCode = TelbetixUtility.doubleToCode(vNumDbl, iTextLength, iDecimals, iNumericResponseAsTableFormat);
							textFieldSetText(vHistoryValue);
						} catch (ParseException exc) {
							setErrorState(true);
							enableFocusListeners();
							return;
						}
					}	
				}
				
				
				String vDecodifica = "";
				if (StringUtility.isNotEmptyString(iTipo) && StringUtility.isNotEmptyString(vCode)) {
					if(iTipo.equals("A8") || (iTipo.equals("D8") && "*YYMD".equals(iParametro))){
						if (vCode.indexOf('&') == 0) {
							textFieldSetText(vCode);
						} else {
							Date vDate = validateDate(iTipo, iParametro, vCode, null);
							if(vDate!=null){
								GregorianCalendar c = new GregorianCalendar();
								c.setTime(vDate);	
								vCode = TelbetixFormatUtility.dateToCode(c, "D8", "*YYMD");
								textFieldSetText(TelbetixFormatUtility.dateToCodeWithBars(vDate, "D8", "*YYMD"));
							} else {
								textFieldSetText(vCode);
							}
						}
					}
					if (StringUtility.isNotEmptyString(vCheck.getDec())) {
						vDecodifica = vCheck.getDec();
					} else {						
						vDecodifica = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), 
						      			     iTipo, iParametro, vCode);
					}
				}

				// The object keeps the stored code and the possibly untruncated description, while
				// the label gets the truncated one.
				iOggetto = new Oggetto(iTipo, iParametro, vCode, vDecodifica);
				setIcon();			
				if (iDescLabel != null) {
					if(iMaxDescLength > 0 && vDecodifica != null && vDecodifica.length() > iMaxDescLength) {
						vDecodifica = vDecodifica.substring(0, iMaxDescLength);
					}
					iDescLabel.setText(vDecodifica);
				}
				if (iDescListenerList != null) {
					notifyToAllListenersAsDescription(vDecodifica);
				}			
				notifyToAllListenersAsTipo(vCode);
				notifyToAllListenersAsParametro(vCode);
				notifyToAllListenersAsTesto(vCode, evt);

				setErrorState(false);

				if (iHistory && !StringUtility.isEmptyString(vCode)) {					
					iHistoryData.saveValue(iTipo, iParametro, vHistoryValue);
				}



			} else {
				notifyToAllListenersAsTipo(null);
				notifyToAllListenersAsParametro(null);
				notifyToAllListenersAsTesto(null, evt);
				if (vIsNumeric) {
					iErrorMessage = LangManager.getMessage("MSG.0022");
				}
				iErrorMessage = LangManager.getMessage("MSG.0021");
				setErrorState(true);
			}
		}		
		enableFocusListeners();
	}

	/**
	 * Priority: a static icon, then a colour swatch for colour objects, then the object's own
	 * image.
	 */
	private void setIcon() {	
		if (iStaticIcon != null) {
			iIconLabel.setIcon(iStaticIcon);
		} else if (TelbetixUtility.isColorGraphicObject(iTipo, iParametro)) {
			ColorImageIcon vColorIcon = null;			
			// An unparseable colour code gives a fully transparent swatch. The disabled icon is
			// always a transparent, disabled swatch.
			int[] vRGB = TelbetixFormatUtility.colorCodeToInt(iOggetto.getCodice(), false);
			if (vRGB != null) {
				vColorIcon = new ColorImageIcon(vRGB[0], vRGB[1], vRGB[2]);
			} else {
				Color vNullColor = new Color(0, 0, 0, 0);
				vColorIcon = new ColorImageIcon(vNullColor);
			}					
			iIconLabel.setIcon(vColorIcon);
			ColorImageIcon vDisabledColorIcon = new ColorImageIcon(new Color(0, 0, 0, 0));
			vDisabledColorIcon.setEnabled(false);
			iIconLabel.setDisabledIcon(vDisabledColorIcon);
		} else {
			try {
				// A null image keeps the previous icon. Loading errors are logged, not thrown.
				ImageIcon vIcon = iOggetto.getImmagineAsIcon();
				if (vIcon != null) {
					iIconLabel.setIcon(vIcon);
				}
			} catch (Exception exc) {						
				LogManager.error(LogManager.LOGGER.G30, "Errore: check LOOCUP_ICO folder - Errore: controllare la cartella LOOCUP_ICO");
			}	
		}
	}

	public void setStaticIcon(ImageIcon aStaticIcon) {
		iStaticIcon = aStaticIcon;
	}
	
	/**
	 * Swing listener lists accept duplicates, so every call must be paired with
	 * disableFocusListeners, or each focus event would run the controls more than once.
	 */
	protected void enableFocusListeners() {
		iTextField.addFocusListener(iFocusListener);
		for (int i = 0; i < iFocusListenerList.size(); i++) {
			iTextField.addFocusListener(iFocusListenerList.elementAt(i));
		}		
	}

	/**
	 * Removes one registration of each listener.
	 */
	protected void disableFocusListeners() {
		iTextField.removeFocusListener(iFocusListener);
		for (int i = 0; i < iFocusListenerList.size(); i++) {
			iTextField.removeFocusListener(iFocusListenerList.elementAt(i));
		}		
	}

	/**
	 * When the panel itself gains focus, focus is passed on to the text field.
	 */
	protected void processFocusEvent(FocusEvent evt) {

		super.processFocusEvent(evt);
		switch(evt.getID()) { 
			case FocusEvent.FOCUS_GAINED : 
				iTextField.requestFocus();
				break; 
			case FocusEvent.FOCUS_LOST: 
				evt.setSource(this);							
				break; 
		} 
	}

	/**
	 * The text field is asked last, so it is the component that ends up focused.
	 */
	public void requestFocus() {
		super.requestFocus();
		if (iTextField != null) {
			iTextField.requestFocus();				
		}	
	}

	public boolean hasFocus() {
		return(iTextField.hasFocus());
	}



	/**
	 * These always return true, whatever setFocusable was given.
	 */
	public boolean isFocusTraversable() {
		return(true);
	}


	public boolean isFocusable() {
		return(true);
	}


	public boolean isRequestFocusEnabled() {
		return(true);
	}



	public void transferFocus() {
		super.transferFocus();
		if (iTextField != null) {
			iTextField.transferFocus();				
		}
	}

	public void transferFocusBackward() {
		super.transferFocusBackward();
		if (iTextField != null) {
			iTextField.transferFocusBackward();				
		}
	}



	/**
	 * Uses the deprecated setNextFocusableComponent on both the panel and the text field.
	 */
	public void setNextFocusableElement(Component aComponent) {
		super.setNextFocusableComponent(aComponent);
		if (iTextField != null) {
			iTextField.setNextFocusableComponent(aComponent);			
		}		
	}	


	/**
	 * Bindings go on the text field so they fire while the user types.
	 */
	public void registerKeyboardAction(ActionListener anAction, KeyStroke aKeyStroke, int aCondition) {
		iTextField.registerKeyboardAction(anAction, aKeyStroke, aCondition);
	}

		
	
	/**
	 * Action listeners live on the text field, and rebuildTextField carries them over to a
	 * replacement.
	 */
	public void addActionListener(ActionListener aListener) {
		iTextField.addActionListener(aListener);
	}


	public void removeActionListener(ActionListener aListener) {
		iTextField.removeActionListener(aListener);
	}


	public ActionListener[] getActionListeners() {
		return(iTextField.getActionListeners());
	}



	/**
	 * Up and down are consumed after normal processing; they are handled by the history key
	 * bindings.
	 */
	protected void processComponentKeyEvent(KeyEvent e) {
		super.processComponentKeyEvent(e);
		if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
			e.consume();
		}				
	}


	/**
	 * Creates the user folder if needed and serializes the shared store. Any write error is
	 * silently ignored.
	 */
	public static void saveHistoryInFile(String aUser, String aEnviroment) {
		File vUsrDir = FileUtility.getFile(HISTORY_FILE_PATH + aUser);
		if (!FileUtility.fileExists(vUsrDir)) {
			vUsrDir.mkdirs();
		}
		try {
			FileOutputStream vFos = new FileOutputStream(buildHistoryFileName(aUser, aEnviroment));
			ObjectOutputStream vOos = new ObjectOutputStream(vFos);
			vOos.writeObject(iHistoryData);
			vOos.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Open fields see the empty store at their next lookup, because they read the static field
	 * each time.
	 */
	public static void clearHistory() {
		iHistoryData = new UIObjectFieldHistoryData();
	}

	/**
	 * On any failure, such as a missing file or incompatible content, the previous store stays in
	 * place.
	 */
	public static void loadHistoryFromFile(String aUser, String aEnviroment) {
		try {
			FileInputStream vFis = new FileInputStream(buildHistoryFileName(aUser, aEnviroment));
			ObjectInputStream vOis = new ObjectInputStream(vFis);
			iHistoryData = (UIObjectFieldHistoryData) vOis.readObject();
			vOis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * For example, user "user1" and environment "PROD" give HISTORY_FILE_PATH + "user1" +
	 * separator + "ObjFldHistory_PROD.bin", when validateStringAsPath leaves both unchanged.
	 */
	private static String buildHistoryFileName(String aUser, String aEnviroment) {
		return HISTORY_FILE_PATH + FileUtility.validateStringAsPath(aUser) + SystemUtils.FILE_SEPARATOR
				+ "ObjFldHistory_" + FileUtility.validateStringAsPath(aEnviroment) + ".bin";
	}


	/**
	 * Key listeners are recorded on the panel too, so rebuildTextField can move them to a new text
	 * field.
	 */
	public void addKeyListener(KeyListener aListener) {
		super.addKeyListener(aListener);
		if (iTextField != null) {
			iTextField.addKeyListener(aListener);		
		}		
	}

	

	/**
	 * Also recorded in iFocusListenerList so the focus listeners can be detached and reattached as
	 * a group. During JPanel construction, when iTextField is still null, only the panel gets the
	 * listener.
	 */
	public void addFocusListener (FocusListener aListener) {
		super.addFocusListener(aListener);	
		if (iTextField != null) {
			iTextField.addFocusListener(aListener);
			iFocusListenerList.add(aListener);
		}
	}

	public void removeFocusListener (FocusListener aListener) {
		super.removeFocusListener(aListener);	
		if (iTextField != null) {
			iTextField.removeFocusListener(aListener);
			iFocusListenerList.remove(aListener);
		}
	}

	/**
	 * Includes the internal TextFocusListener as well as external listeners.
	 */
	public FocusListener[] getFocusListeners () {
		return(iTextField.getFocusListeners());
	}

	public void removeKeyListener(KeyListener aListener) {
		super.removeKeyListener(aListener);
		if (iTextField != null) {
			iTextField.removeKeyListener(aListener);		
		}				
	}
	/**
	 * The lists are created only by the add methods, so a remove must follow at least one add of
	 * the same kind.
	 */
	public void removeTipoListener(TipoListener aListener) {
		iTipoListenerList.remove(aListener);		
	}
	public void removeParametroListener(ParametroListener aListener) {
		iParametroListenerList.remove(aListener);
	}
	public void removeTestoListener(TestoListener aListener) {
		iTestoListenerList.remove(aListener);
	}
	/**
	 * Includes the key listeners added internally for history.
	 */
	public KeyListener[] getKeyListeners() {
		return(iTextField.getKeyListeners());			
	}

	public void setAcceptPerCentChar(boolean aAccept) {
		iAcceptPerCentChar = aAccept;
	}

	public void setAcceptPlusChar(boolean aAccept) {
		iAcceptPlusChar = aAccept;
	}

	public void setAcceptSlashChar(boolean aAccept) {
		iAcceptSlashChar = aAccept;
	}

	public void setAcceptAllChar(boolean aAccept) {
		iAcceptAllChar = aAccept;
	}


	/**
	 * Takes effect only at the next setCasePolicy or setCaseAndLength call.
	 */
	public void setTableManagementMode(boolean aTableManagementMode) {
		iTableManagementMode = aTableManagementMode;
	}


	public void disableNotifyTesto() {
		iIsNotifyTestoEnabled = false;
	}


	/**
	 * In search modes 1 and 3 the filter code becomes a query. Otherwise the filter is read and
	 * its fields are filled by position from aParametri.
	 */
	public void setFiltro(String aCodiceFiltro, String[] aParametri) {
		if(StringUtility.isNotEmpty(aCodiceFiltro)){
			if (UITelbetixObjectSearch.SEARCH_MODE == 1 || UITelbetixObjectSearch.SEARCH_MODE == 3) {
				setQuery(aCodiceFiltro, aParametri);
				
			} else {
				GestoreFiltri vGestoreFiltri = new GestoreFiltri(MainGuiFrame.getClientSessionID(), aCodiceFiltro);
				iFiltro = vGestoreFiltri.leggiFiltro();
				
				if(iFiltro != null && aParametri != null){
					for (int i = 0; i < aParametri.length; i++) {
						iFiltro.setValoreCampo(i, aParametri[i]);
					}	
				}
			}
		}
	}
	
	public void resetFiltro() {
		iFiltro = null;
	}
		
	/**
	 * For example, "Q1" with ["A","B"] gives "+Q1.A.B". A code with a dot after position 0, such
	 * as "L.Q1", gives "+L.Q1(A.B)". Other search modes leave the query unchanged.
	 */
	public void setQuery(String aCodiceQuery, String[] aParametri) {
		if (StringUtility.isNotEmpty(aCodiceQuery)) {
			if (UITelbetixObjectSearch.SEARCH_MODE == 1 || UITelbetixObjectSearch.SEARCH_MODE == 3) {
				if (StringUtility.isNotEmpty(aCodiceQuery)) {
					iQuery = "+" + aCodiceQuery;
					boolean vUseDot = true;
					if (aCodiceQuery.indexOf('.') > 0) {
						vUseDot = false;
						iQuery = iQuery + "(";
					}
					// A null parameter array counts as no parameters.
					for (int i = 0; aParametri != null && i < aParametri.length; i++) {
						if (i == 0 && !vUseDot) {
							iQuery = iQuery + aParametri[i];
						} else {
							iQuery = iQuery + "." + aParametri[i];
						}										
					}
					if (!vUseDot) {
						iQuery = iQuery + ")";
					}
				}
			} 	
		}
	}
	
	public void resetQuery() {
		iQuery = null;
	}
	
	/**
	 * Bound in the WHEN_FOCUSED input map, using the Action itself as its action-map key.
	 */
	public void addActionForKeyStroke(KeyStroke aKeyStroke, Action anAction) {
		iTextField.getInputMap().put(aKeyStroke, anAction);
		iTextField.getActionMap().put(anAction, anAction);
	}

	
	
	/**
	 * Searches with the current text, unvalidated, or with "" when it is blank.
	 */
	class F4ActionListener implements ActionListener {
		
	    public void actionPerformed(ActionEvent evt) {	    	
			if (iEnabled && iSelectable) {
				String vResponse = getResponse(false);
				if (!StringUtility.isEmptyString(vResponse)) {
					searchRequested(vResponse);	
				} else {
						searchRequested("");
				}
			}
	    }
	}

	class CurDownActionListener implements ActionListener {
		
	    /**
	     * The first press opens the history popup; later presses move the selection.
	     */
	    public void actionPerformed(ActionEvent evt) {	    	
		    if (iHistory && iEditable) {
		    	if (iPopupList == null || !iPopupList.isVisible()) {
		    		showHistory();
		    		return;
		    	} 
				iPopupList.selectionDown();
		    }
	    }
	}

	class CurUpActionListener implements ActionListener {
		
	    public void actionPerformed(ActionEvent evt) {	    	
		    if (iHistory && iEditable) {
		    	if (iPopupList == null || !iPopupList.isVisible()) {
		    		showHistory();
		    		return;
		    	} 
				iPopupList.selectionUp();
		    }
	    }
	}
	
	
	/**
	 * Gaining focus selects all the text and draws the red border. Losing focus to another
	 * component runs the controls unless that component is a JWindow. With no opposite component,
	 * even the border stays.
	 */
	class TextFocusListener implements FocusListener {	
		public void focusGained(FocusEvent evt) {
			iTextField.selectAll();
			if (iEnabled) {
				iTextFieldPanel.setBorder(iRedBorder);			
			}
		}
		public void focusLost(FocusEvent evt) {
		
			if (evt.getOppositeComponent() != null && !evt.getOppositeComponent().equals(this)) {
				if(DEBUG){
				LogManager.logSYSOUT("Opposite: " + evt.getOppositeComponent().getClass().getName());
				}
				if (!(evt.getOppositeComponent() instanceof JWindow)) {
					if(DEBUG){
						LogManager.logSYSOUT("Controllo di focusLost");
					}
					executeControls(evt);			
				}
				iTextFieldPanel.setBorder(null);	
			}
		}
	}

	/**
	 * Over the icon the cursor becomes a hand. A right-click anywhere focuses the field and opens
	 * the context menu. A left click on the icon starts a search, and a click on the text only
	 * requests focus.
	 */
	public class ObjMouseListener extends MouseAdapter {

			public void mouseEntered(MouseEvent evt) {
				if (evt.getSource() == iIconLabel && iSelectable) {
					CursorUtility.setHandCursor((JLabel)evt.getSource());
				}		
			}

 			public void mouseExited(MouseEvent evt) {
				if (evt.getSource() == iIconLabel && iSelectable) {
					CursorUtility.setDefaultCursor((JLabel)evt.getSource());
				} 
			}
			
			public void mouseClicked(MouseEvent evt) {
				if (SwingUtilities.isRightMouseButton(evt)) {
					requestFocus();
					showPopup(evt);
				} else if (!isDisableSearchIcon() && !isDisableSearch()
						&& evt.getSource() == iIconLabel && iSelectable && iEnabled) {
					String vResponse = getResponse(false);				
					if (!StringUtility.isEmptyString(vResponse)) {
						searchRequested(vResponse);	
					} else {
						searchRequested("");
					}
				} else if (evt.getSource() == iTextField && iSelectable && iEnabled) {
					requestFocus();
				}
			}	
			
		
	}
		
	/**
	 * Any change in the panel's ancestry hides the history popup.
	 */
	class ObjAncestorListener implements AncestorListener {
		public void ancestorAdded(AncestorEvent event) {
			hidePopup();
		}

		
		public void ancestorRemoved(AncestorEvent event) {
			hidePopup();
		}

		public void ancestorMoved(AncestorEvent event) {
			hidePopup();
		}
	}
	
	/**
	 * Acts only on formatted (numeric) fields. For example, "12  " places the caret at 2.
	 */
	public class EndKeyListener extends AbstractAction {
		
		private static final long serialVersionUID = 1272240780962200463L;

		public void actionPerformed(ActionEvent evt) {
			Object vSource = evt.getSource();
			if (vSource instanceof JFormattedTextField) {
				JFormattedTextField vTF = (JFormattedTextField)vSource;
				String vTxt = vTF.getText();
				if (vTxt != null) {
					String vTrimmedTxt = StringUtility.rightTrim(vTxt);									   
					vTF.setCaretPosition(vTrimmedTxt.length());
				}
			}
		}		
	}
	
	/**
	 * Builds a function string by appending "1(type;parameter;code)" to the base string, then
	 * reads the XML result for it. For example, type "CL", an empty parameter and code "C01" give
	 * "1(CL;;C01)". In empty-code mode the code is left out and the result's Codice is written
	 * back with setValue.
	 */
	public class FunctionKeyListener extends AbstractAction {
		private static final long serialVersionUID = 1272240780962200463L;
		
		String iBaseFunction = null;
		boolean iUseEmptyCode = false;
		
		public FunctionKeyListener(String aBaseFunction) {
			iBaseFunction = aBaseFunction;
		}
		
		public FunctionKeyListener(String aBaseFunction, boolean aUseEmptyCode) {
			iBaseFunction = aBaseFunction;
			iUseEmptyCode = aUseEmptyCode;
		}

		public void actionPerformed(ActionEvent evt) {
			String vCodice = getResponse(false);			
			if (vCodice == null) {
				vCodice = "";
			}
			
			String vF = iBaseFunction + "1(" + iTipo + ";" + iParametro + ";" + (iUseEmptyCode?"":vCodice) + ")"; 
			LogManager.logSYSOUT("funzione = " + vF);
			UIFunctionDecoder vFunDec = new UIFunctionDecoder(vF);

			String vXML = UIXmlProvider.readXml(vFunDec.getFunInput());			
			if (iUseEmptyCode) {
				Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXML);
				if(vDoc != null){
					String vValue = ((Element)vDoc.selectSingleNode("/*/Oggetto/Oggetto")).attributeValue("Codice", "");		
					LogManager.logSYSOUT("impostato valore: " + vValue);
					setValue(vValue);	
				}
			}
		}

		/**
		 * In empty-code mode, everything up to and including the 7-character "XMLFINE" marker is
		 * dropped before parsing. Any exception is ignored.
		 */
		public void returnedAnswerFromProgramCall(String aAnswer) {
			try {	
				LogManager.logSYSOUT("UIObjectField.returnedAnswerFromProgramCall=" + aAnswer);
				if (iUseEmptyCode) {
					aAnswer = aAnswer.substring(aAnswer.indexOf("XMLFINE") + 7);
					Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(aAnswer);
					if (vDoc != null) {
						String vValue = ((Element)vDoc.selectSingleNode("/*/Oggetto/Oggetto")).attributeValue("Codice", "");		
						LogManager.logSYSOUT("impostato valore: " + vValue);
						setValue(vValue);	
					}
				}
			} catch (Exception exc) {}
		}		
	}
	
	public void returnedAnswerFromProgramCall(String aAnswer) {
		try {	
			LogManager.logSYSOUT("UIObjectField.returnedAnswerFromProgramCall=" + aAnswer);			
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(aAnswer);			
			String vValue = ((Element)vDoc.selectSingleNode("/*/Oggetto")).attributeValue("Codice", "");		
			setValue(vValue);
			
		} catch (Exception exc) {}
	}		
	
	

	/**
	 * Returns null for unparseable input rather than throwing. Strict parsing rejects days such as
	 * 32. Text after a parsed date is not checked.
	 */
	private Date validateDate(String aTipo,String aParametro, String aCodice, Locale aLocale) {
		Date vResult = null;
		if(aLocale==null) aLocale = Locale.getDefault();		
		if(aTipo.equalsIgnoreCase("D8")) {			
			if(aParametro.equalsIgnoreCase("*DMY")) {
				// For example, "31/12/24" becomes "311224" and is read as ddMMyy.
				aCodice = StringUtility.replace(aCodice, "/", "");
				aCodice = StringUtility.replace(aCodice, "-", "");
				aCodice = StringUtility.replace(aCodice, ".", "");	
				SimpleDateFormat ddMMyy = new SimpleDateFormat("ddMMyy", aLocale);
				ddMMyy.setLenient(false);
				vResult = ddMMyy.parse(aCodice,new ParsePosition(0));
			} else if(aParametro.equalsIgnoreCase("*YMD")) {
				aCodice = StringUtility.replace(aCodice, "/", "");
				aCodice = StringUtility.replace(aCodice, "-", "");
				aCodice = StringUtility.replace(aCodice, ".", "");	
				SimpleDateFormat yyMMdd = new SimpleDateFormat("yyMMdd", aLocale);
				yyMMdd.setLenient(false);
				vResult = yyMMdd.parse(aCodice,new ParsePosition(0));
			} else if(aParametro.equalsIgnoreCase("*YYMD")) {
				// The short date format of the default locale is tried first. If it fails, six
				// characters are read as ddMMyy and anything else as ddMMyyyy, without removing
				// separators.
				DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
				try {
					vResult = format.parse(aCodice);
				} catch(ParseException err) {
				}
				if(vResult==null) {
					if(aCodice.length()==6) {
						SimpleDateFormat ddMMyy = new SimpleDateFormat("ddMMyy", aLocale);
						ddMMyy.setLenient(false);
						vResult = ddMMyy.parse(aCodice,new ParsePosition(0));
					} else {
						SimpleDateFormat ddMMyyyy = new SimpleDateFormat("ddMMyyyy", aLocale);
						ddMMyyyy.setLenient(false);
						vResult = ddMMyyyy.parse(aCodice,new ParsePosition(0));
					}	
				}
			} else {
				aCodice = StringUtility.replace(aCodice, "/", "");
				aCodice = StringUtility.replace(aCodice, "-", "");
				aCodice = StringUtility.replace(aCodice, ".", "");			
				SimpleDateFormat ddMMyyyy = new SimpleDateFormat("ddMMyyyy", aLocale);
				ddMMyyyy.setLenient(false);
				vResult = ddMMyyyy.parse(aCodice,new ParsePosition(0));
			}
		} else if(aTipo.equalsIgnoreCase("A8")) {
			DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
			try {
				vResult = format.parse(aCodice);
			} catch(ParseException err) {
			}
			if(vResult==null) {
				if(aCodice.length()==6) {
					SimpleDateFormat ddMMyy = new SimpleDateFormat("ddMMyy", aLocale);
					ddMMyy.setLenient(false);
					vResult = ddMMyy.parse(aCodice,new ParsePosition(0));
				} else {
					SimpleDateFormat ddMMyyyy = new SimpleDateFormat("ddMMyyyy", aLocale);
					ddMMyyyy.setLenient(false);
					vResult = ddMMyyyy.parse(aCodice,new ParsePosition(0));
				}
			}			
		} else {
			// Other types read ddMMyyyy directly, without removing separators.
			SimpleDateFormat ddMMyyyy = new SimpleDateFormat("ddMMyyyy", aLocale);
			ddMMyyyy.setLenient(false);
			vResult = ddMMyyyy.parse(aCodice,new ParsePosition(0));
		}
		return vResult;
	}

	public static UIObjectFieldHistoryData getObjectFieldHistoryData() {
		return iHistoryData;
	}

	public boolean isDisableSearch() {
		return iDisableSearch;
	}

	/**
	 * Also set and cleared by searchRequested itself, so a value set from outside is overwritten
	 * by the next search.
	 */
	public void setDisableSearch(boolean iDisableSearch) {
		this.iDisableSearch = iDisableSearch;
	}

	public boolean isDisableSearchIcon() {
		return iDisableSearchIcon;
	}

	/**
	 * Blocks only the left-click search on the icon; F4 and search characters still open the
	 * dialog.
	 */
	public void setDisableSearchIcon(boolean aDisableSearchIcon) {
		this.iDisableSearchIcon = aDisableSearchIcon;
	}

}
