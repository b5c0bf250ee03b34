/*
 * Builds and runs a modal questionnaire dialog. The form XML is supplied directly, fetched by form
 * and section codes, fetched from a function input, or generated inline for test mode. It is
 * handed to a UILoocUpRuntime, whose form panel fills the dialog's centre and whose answers become
 * the string result. Constructors funnel into buildDialog, except the form-code ones when section
 * filtering fails. buildDialog reads show and edit switches from the setup engine's parameters,
 * may return early without showing anything, registers the function keys through jbInit, sizes the
 * window from the question components and shows it. The key actions route to OK, cancel, clean,
 * reload, help and setup save, save-as and delete handlers that set iResult and iExitMode and
 * usually hide the dialog, which callers then read through getResult and getExitMode.
 */
package Telbetix.smeui.uiparg30;

import Telbetix.djava.utility.GenericXmlToG30Xml;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.HashVector;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.ParentModalDialog;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SwingWorker;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UIAbstractAction;
import Telbetix.smeui.uicommand.UIDialogSave;
import Telbetix.smeui.uicommand.UILoocUpDialogExtended;
import Telbetix.smeui.uicommand.UILoocupButton;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uidatastructure.XmlHelp;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.CustomActionKeyFunction;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.FunctionKeyObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.events.XMLErrorEvent;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiparg30.guiPanel.UIAbstractQuestionGUI;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionObject;
import Telbetix.smeui.uiparg30.test.G30TestUtility;
import Telbetix.smeui.uisetup.SetupUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.XmlHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class UIG30Dialog extends UILoocUpDialogExtended implements ActionEnterInterface, WindowListener
{
    private static final long        serialVersionUID   = 1L;
    /**
     * Lower bounds in pixels for the size computed at the end of buildDialog. MINIMUM_WIDTH is
     * also the starting width before the question components are measured, and MINIMUM_HEIGHT is
     * applied after the height has been capped by the initial dimension.
     */
    private final static int         MINIMUM_WIDTH      = 720;
    private final static int         MINIMUM_HEIGHT     = 350;
    private final static int         MAXIMUM_WIDTH      = 1050;
    /**
     * Values accepted as aDialogType. TYPE_TEST and TYPE_TEST_SETUP switch on test mode, and
     * TYPE_SETUP and TYPE_TEST_SETUP mark a setup dialog. The large combined codes are folded back
     * to TYPE_STD by buildDialog after it sets the read-only and manage-buttons flags they stand
     * for.
     */
    public static final int          TYPE_TEST_SETUP    = 11;
    public static final int          TYPE_TEST          = 10;
    public static final int          TYPE_SETUP         = 1;
    public static final int          TYPE_STD           = 0;
    public static final int          TYPE_STD_NON_EDITABLE = 1000;
    public static final int          TYPE_STD_MNGBTN    = 10000;
    public static final int          TYPE_STD_NON_EDITABLE_MNGBTN = 11000;
    public static final int          TYPE_SIMPLE        = 4;
    public static final int          TYPE_SIMPLE_TAG    = 5;
    public static final int          TYPE_STD_TAG       = 2;
    public static final int          TYPE_STD_CFG       = 3;
    public static final int          TYPE_MDV_ENABLED   = 100;
    /**
     * Values stored in iExitMode and read by callers through getExitMode. NO_EXIT stays until some
     * action sets a value. The handlers also use 100 for 'the dialog stays open', 8 when setup
     * management is handed back to the caller, and 10 when the setup apply action passes it
     * through the OK path.
     */
    public static final int          NO_EXIT            = -1;
    public static final int          OK                 = 1;
    public static final int          CANCEL             = 0;                                    //tt le altre chiusure
    public static final int          SAVE               = 5;                                    //dal setup
    public static final int          SAVEAS             = 6;                                    //dal setup
    public static final int          DELETE             = 7;                                    //dal setup
    private static final boolean     NUMBER_AS400_FORMAT= false;
    /**
     * Help target read from the form's help-info element. When present, the older help path passes
     * it together with iFunMetodoHelp to the form panel. While it is null, the panel's default
     * help is used.
     */
    protected Oggetto                iOggetto1Help      = null;
    protected String                 iFunMetodoHelp     = null;
    protected String                 iParametroHelp     = null;
    /**
     * Starts at NO_EXIT and is only meaningful after the dialog has closed or an action has run.
     */
    int                              iExitMode          = NO_EXIT;
    /**
     * Set by the form-code reload so that the rebuilt dialog shows a completion message.
     * buildDialog clears it after every build, whether or not the message was shown.
     */
    private boolean                  iShowMessageAfterBuild = false;
    UILoocUpRuntime                  iRuntime           = null;
    Window                           iParentFrame       = null;
    /**
     * Form the runtime was built from. The Ctrl+D clean action sets it to null before cancelling.
     */
    Document                         iXMLForm           = null;
    /**
     * Responses kept only by the form-code constructors, so that a reload can rebuild the dialog
     * with the same starting answers.
     */
    Document                         iXMLResponses      = null;
    /**
     * Response format code. buildDialog overwrites the default 1 with the requested type, and -1
     * there is resolved to the runtime's own type. The OK handler and getResponse switch on it to
     * choose which runtime getter builds iResult.
     */
    int                              iXMLResponseType   = 1;
    /**
     * Panel returned by the runtime. Most handlers dereference it, so they assume a successful
     * build.
     */
    UIAbstractFormPanel              iFormPanel         = null;
    JPanel                           iPanelResponse     = null;
    JLabel                           iLabelResp         = new JLabel( "Risposta: " );
    JLabel                           iResp              = new JLabel();
    String                           iBtnTxtReloadForm  = null;
    /**
     * Test mode replaces result production on OK with the section-selector round trip in
     * openTestDialog.
     */
    boolean                          iIsTestMode        = false;
    boolean                          iIsSetupDialog     = false;
    int                              iDialogType        = TYPE_STD;
    String                           iFormCode          = null;
    /**
     * Section codes kept for reload and for deriving the form code when the dialog creates its own
     * setup engine.
     */
    String                           iSectionCodeArr[]  = null;
    /**
     * Cleared after a failed validation or field update, so that one Enter press routed through
     * the enter guard is swallowed. Button-driven actions set it true again before running.
     */
    boolean                          iActionEnterEnabled= true;
    /**
     * False when no form could be obtained or the runtime threw during building. The
     * function-input reload checks it before reporting success.
     */
    boolean                          iBuildDialogOk     = true;
    UIFunInputStructure              iFunInputStructure = null;
    protected GuiEventListener       iGuiListener       = null;
    protected FlowLayout             flowLayout1        = new FlowLayout();
    UIDialogSetupEngine              iSetupEngine       = null;
    String                           iParametro         = null;
    /**
     * Switches parsed from iParametro, which is only filled from the setup engine. The keys read
     * here are MODSET, Show, Edit, ShowOnError, RFLAT and MNGBTN.
     */
    Hashtable<String, String>        iParams            = new Hashtable<String, String>();
    /**
     * True when OK should save the configuration through the setup engine. It is set when no
     * engine was passed but a form code is known, in which case buildDialog creates the engine. It
     * is also set when the passed engine's form is externally defined.
     */
    private boolean                  iIsSetupEngineManagedByDialog = false;
    /**
     * Environment description used as setup context, or ** when the description is empty.
     */
    private String                   iContesto          = null;
    protected boolean                iIsEditable        = true;
    protected boolean                iIsVisible         = true;
    /**
     * With ShowOnError(Yes) the dialog is still built when MODSET or Show would hide it.
     */
    protected boolean                iIsVisibleOnlyOnError = false;
    /**
     * Set when both a form XML and a non-empty form code are known at construction. A
     * dialog-managed setup engine then gets a U- form object carrying that code instead of an L-
     * one.
     */
    private boolean                  iIsG30DialogConXmlFornito = false;
    /**
     * Enables the F7, F6 and Shift+F4 save-as, save and delete keys. It also makes OK dispatch on
     * the runtime's OK action instead of simply exiting with OK.
     */
    private boolean                  isButtonSaveSaveAsDeleteEnabled = false;
    /**
     * VERCF value from the function input, or null when it is absent or empty. When set,
     * buildDialog runs a configuration check that can close the dialog before it is shown.
     */
    private String                   iVerCfgMode;

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aDialog, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension )
    {
        super( aDialog, true );
        // No listener is set by this constructor; buildDialog falls back to the main frame when
        // the field is still null.
        buildDialog( null, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, false, null );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aDialog, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension, UIDialogSetupEngine aSetupEngine )
    {
        super( aDialog, true );
        // The engine must be stored before buildDialog runs. buildDialog reads the engine's G30
        // parameters and checks whether the engine's form is externally defined.
        iSetupEngine = aSetupEngine;
        buildDialog( null, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, false, null );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Frame aDialog, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension, UIDialogSetupEngine aSetupEngine )
    {
        super( aDialog, true );
        iSetupEngine = aSetupEngine;
        buildDialog( null, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, false, null );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aDialog, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension, GuiEventListener aListener,
        boolean aNumberAS400Format )
    {
        super( aDialog, true );
        // A null listener falls back to the application's main frame, so that form-panel and
        // button events have a receiver.
        iGuiListener = aListener;
        if( iGuiListener == null )
        {
            iGuiListener = MainGuiFrame.getFramePrincipale();
        }
        // The number-format flag is forwarded unchanged to the runtime through buildDialog.
        buildDialog( null, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, aNumberAS400Format, null );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Frame aDialog, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension, GuiEventListener aListener,
        boolean aNumberAS400Format )
    {
        super( aDialog, true );
        iGuiListener = aListener;
        if( iGuiListener == null )
        {
            iGuiListener = MainGuiFrame.getFramePrincipale();
        }
        buildDialog( null, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, aNumberAS400Format, null );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da formCode, section e
     * xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aDialog, String aFormCode, String aSectionCodeArr[], Document aXMLResponses )
    {
        // Chains with no listener and response type 0, which the OK handler maps to
        // getXMLRisposte.
        this( aDialog, aFormCode, aSectionCodeArr, aXMLResponses, null, 0 );
    }

    // ================================================================================================
    /**
     * Costruttore mantenuto per compatibilita'
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aDialog, String aFormCode, String aSectionCodeArr[], Document aXMLResponses, GuiEventListener aListener )
    {
        this( aDialog, aFormCode, aSectionCodeArr, aXMLResponses, aListener, 0 );
    }

    // ================================================================================================
    /**
     * Costruttore mantenuto per compatibilita'
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aDialog, String aFormCode, String aSectionCodeArr[], Document aXMLResponses, GuiEventListener aListener, int aXmlResponseType )
    {
        this( aDialog, aFormCode, aSectionCodeArr, aXMLResponses, aListener, aXmlResponseType, 0 );
    }

    // ================================================================================================
    /**
     * Costruttore mantenuto per compatibilita'
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aDialog, String aFormCode, String aSectionCodeArr[], Document aXMLResponses, GuiEventListener aListener, int aXmlResponseType, int aDialogType )
    {
        this( aDialog, aFormCode, aSectionCodeArr, aXMLResponses, aListener, aXmlResponseType, aDialogType, null );
    }

    // ================================================================================================
    /**
     * It selects section based on section code
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aDialog, String aFormCode, String aSectionCodeArr[], Document aXMLResponses, GuiEventListener aListener, int aXmlResponseType, int aDialogType,
        UIDialogSetupEngine aSetupEngine )
    {
        super( aDialog, true );
        iGuiListener = aListener;
        if( iGuiListener == null )
        {
            iGuiListener = MainGuiFrame.getFramePrincipale();
        }
        // Owner recorded before building, so that later code can rely on it.
        iParentFrame = getOwner();
        // Loads the form limited to the requested sections, and filterSections trims it further.
        // On error the message is shown and buildDialog is not called, so the dialog gets no
        // content.
        Document vXmlForm = UIG30Utility.getXmlFormFilteredBySectionArray( "RE", "L-", aFormCode, aSectionCodeArr, null );
        String vErrorMessage = filterSections( aSectionCodeArr, vXmlForm );
        if( vErrorMessage != null )
        {
            UIG30Utility.showMessage( this, vErrorMessage, LangManager.getMessage( "MSG.0002" ), JOptionPane.ERROR_MESSAGE );
        } else
        {
            // These fields are stored only on success, so that reload can fetch the same form,
            // sections and responses again.
            iFormCode = aFormCode;
            iSectionCodeArr = aSectionCodeArr;
            iXMLResponses = aXMLResponses;
            iBtnTxtReloadForm = LangManager.getMessage( "LAB.0107" );
            iSetupEngine = aSetupEngine;
            // Form-code dialogs start from a fixed 750x550, which the sizing step then adjusts.
            buildDialog( null, vXmlForm, aXMLResponses, aDialogType, aXmlResponseType, new Dimension( 750, 550 ), false, null );
        }
    }

    // ================================================================================================
    /**
     * It selects section based on section code
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aFrame, String aFormCode, String aSectionCode, Document aXMLResponses )
    {
        // The single section code is wrapped in a one-element array and passes through the same
        // filtering path.
        this( aFrame, aFormCode, new String[]
        { aSectionCode }, aXMLResponses, null, 0 );
    }

    // ================================================================================================
    /**
     * Costruttore per re-implementation di Dialog per G30
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aFrame, UIFunInputStructure aFunInputStructure, Document aXMLForm, Document aXMLResponses )
    {
        super( aFrame, true );
        // setFunInput runs before building, so the inherited code already sees the function input.
        // buildDialog fetches the form from it when aXMLForm is null.
        setFunInput( aFunInputStructure );
        iParentFrame = getOwner();
        iFunInputStructure = aFunInputStructure;
        iBtnTxtReloadForm = LangManager.getMessage( "LAB.0107" );
        // Response type -1 makes buildDialog adopt the runtime's own response type.
        buildDialog( aFunInputStructure, aXMLForm, aXMLResponses, TYPE_STD, -1, new Dimension( 750, 550 ), false, null );
    }

    // ================================================================================================
    /**
     * Costruttore per re-implementation di Dialog per G30
     */
    // ================================================================================================
    public UIG30Dialog( Frame aFrame, UIFunInputStructure aFunInputStructure, Document aXMLForm, Document aXMLResponses )
    {
        super( aFrame, true );
        setFunInput( aFunInputStructure );
        iParentFrame = getOwner();
        iFunInputStructure = aFunInputStructure;
        iBtnTxtReloadForm = LangManager.getMessage( "LAB.0107" );
        buildDialog( aFunInputStructure, aXMLForm, aXMLResponses, TYPE_STD, -1, new Dimension( 750, 550 ), false, null );
    }

    // ================================================================================================
    /**
     * It selects section based on section code
     */
    // ================================================================================================
    public UIG30Dialog( Frame aFrame, String aFormCode, String aSectionCode, Document aXMLResponses )
    {
        this( aFrame, aFormCode, new String[]
        { aSectionCode }, aXMLResponses, null, 0 );
    }

    // ================================================================================================
    /**
     * Costruttore mantenuto per compatibilita'
     */
    // ================================================================================================
    public UIG30Dialog( Frame aFrame, String aFormCode, String aSectionCodeArr[], Document aXMLResponses )
    {
        this( aFrame, aFormCode, aSectionCodeArr, aXMLResponses, null, 0 );
    }

    // ================================================================================================
    /**
     * Costruttore mantenuto per compatibilita'
     */
    // ================================================================================================
    public UIG30Dialog( Frame aFrame, String aFormCode, String aSectionCodeArr[], Document aXMLResponses, GuiEventListener aListener )
    {
        this( aFrame, aFormCode, aSectionCodeArr, aXMLResponses, aListener, 0 );
    }

    // ================================================================================================
    /**
     * Costruttore mantenuto per compatibilita'
     */
    // ================================================================================================
    public UIG30Dialog( Frame aFrame, String aFormCode, String aSectionCodeArr[], Document aXMLResponses, GuiEventListener aListener, int aXmlResponseType )
    {
        this( aFrame, aFormCode, aSectionCodeArr, aXMLResponses, aListener, aXmlResponseType, 0 );
    }

    // ================================================================================================
    /**
     * Costruttore mantenuto per compatibilita'
     */
    // ================================================================================================
    public UIG30Dialog( Frame aFrame, String aFormCode, String aSectionCodeArr[], Document aXMLResponses, GuiEventListener aListener, int aXmlResponseType, int aDialogType )
    {
        this( aFrame, aFormCode, aSectionCodeArr, aXMLResponses, aListener, aXmlResponseType, aDialogType, null );
    }

    // ================================================================================================
    /**
     * It selects section based on section code
     */
    // ================================================================================================
    public UIG30Dialog( Frame aFrame, String aFormCode, String aSectionCodeArr[], Document aXMLResponses, GuiEventListener aListener, int aXmlResponseType, int aDialogType,
        UIDialogSetupEngine aSetupEngine )
    {
        super( aFrame, true );
        iGuiListener = aListener;
        if( iGuiListener == null )
        {
            iGuiListener = MainGuiFrame.getFramePrincipale();
        }
        iParentFrame = getOwner();
        
        // Same loading and section filtering as the Dialog-owned form-code constructor; only the
        // owner type differs.
        Document vXmlForm = UIG30Utility.getXmlFormFilteredBySectionArray( "RE", "L-", aFormCode, aSectionCodeArr, null );
        String vErrorMessage = filterSections( aSectionCodeArr, vXmlForm );
        if( vErrorMessage != null )
        {
            UIG30Utility.showMessage( this, vErrorMessage, LangManager.getMessage( "MSG.0002" ), JOptionPane.ERROR_MESSAGE );
        } else
        {
            iFormCode = aFormCode;
            iSectionCodeArr = aSectionCodeArr;
            iXMLResponses = aXMLResponses;
            iBtnTxtReloadForm = LangManager.getMessage( "LAB.0107" );
            iSetupEngine = aSetupEngine;
            buildDialog( null, vXmlForm, aXMLResponses, aDialogType, aXmlResponseType, new Dimension( 750, 550 ), false, null );
        }
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Frame aFrame, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension )
    {
        this( aFrame, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, null, null );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Frame aFrame, Document aXMLForm, Document aXMLResp, Oggetto aCfg, int aDialogType, int aXMLResponseType, Dimension aInitialDimension )
    {
        super( aFrame, true );
        // The listener is not a parameter of this constructor, so the main frame is used.
        if( iGuiListener == null )
        {
            iGuiListener = MainGuiFrame.getFramePrincipale();
        }
        iParentFrame = getOwner();
        if( (aXMLForm != null) && StringUtility.isNotEmpty( iFormCode ) )
        {
            iIsG30DialogConXmlFornito = true;
        }
        buildDialog( null, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, false, aCfg );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aDialog, Document aXMLForm, Document aXMLResp, Oggetto aCfg, int aDialogType, int aXMLResponseType, Dimension aInitialDimension )
    {
        super( aDialog, true );
        if( iGuiListener == null )
        {
            iGuiListener = MainGuiFrame.getFramePrincipale();
        }
        iParentFrame = getOwner();
        if( (aXMLForm != null) && StringUtility.isNotEmpty( iFormCode ) )
        {
            iIsG30DialogConXmlFornito = true;
        }
        buildDialog( null, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, false, aCfg );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Frame aFrame, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension, GuiEventListener aListener, String aFormCode )
    {
        this( aFrame, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, aListener, aFormCode, null );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     * 
     * @param aSetupEngine setup engine
     */
    // ================================================================================================
    public UIG30Dialog( Frame aFrame, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension, GuiEventListener aListener, String aFormCode,
        UIDialogSetupEngine aSetupEngine )
    {
        super( aFrame, true );
        // The form code is stored before the check below, so a supplied form together with a
        // non-empty code marks the dialog as built from provided XML.
        iFormCode = aFormCode;
        iGuiListener = aListener;
        if( iGuiListener == null )
        {
            iGuiListener = MainGuiFrame.getFramePrincipale();
        }
        iParentFrame = getOwner();
        // With a null engine and a non-empty form code, buildDialog will create a dialog-managed
        // engine itself.
        iSetupEngine = aSetupEngine;
        if( (aXMLForm != null) && StringUtility.isNotEmpty( iFormCode ) )
        {
            iIsG30DialogConXmlFornito = true;
        }
        buildDialog( null, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, false, null );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Frame aFrame, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension, GuiEventListener aListener, String aFormCode,
        boolean aNumberAS400Format, UIDialogSetupEngine aSetupEngine )
    {
        super( aFrame, true );
        iFormCode = aFormCode;
        iGuiListener = aListener;
        if( iGuiListener == null )
        {
            iGuiListener = MainGuiFrame.getFramePrincipale();
        }
        iParentFrame = getOwner();
        iSetupEngine = aSetupEngine;
        if( (aXMLForm != null) && StringUtility.isNotEmpty( iFormCode ) )
        {
            iIsG30DialogConXmlFornito = true;
        }
        buildDialog( null, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, aNumberAS400Format, null );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aParent, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension, GuiEventListener aListener, String aFormCode,
        boolean aNumberAS400Format, UIDialogSetupEngine aSetupEngine )
    {
        super( aParent, true );
        iFormCode = aFormCode;
        iGuiListener = aListener;
        if( iGuiListener == null )
        {
            iGuiListener = MainGuiFrame.getFramePrincipale();
        }
        iParentFrame = getOwner();
        iSetupEngine = aSetupEngine;
        if( (aXMLForm != null) && StringUtility.isNotEmpty( iFormCode ) )
        {
            iIsG30DialogConXmlFornito = true;
        }
        buildDialog( null, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, aNumberAS400Format, null );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aParent, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension, GuiEventListener aListener, String aFormCode )
    {
        this( aParent, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, aListener, aFormCode, false, null );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( Dialog aParent, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension, GuiEventListener aListener, String aFormCode,
        UIDialogSetupEngine aEngine )
    {
        this( aParent, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, aListener, aFormCode, false, aEngine );
    }

    // ================================================================================================
    /**
     * Costruttore di una G30 dialog a partire da xmlForm e xmlResponses
     */
    // ================================================================================================
    public UIG30Dialog( MainGuiFrame mainFrame, UIFunInputStructure aFunInputStructure, Document aXmlForm )
    {
        super( mainFrame, true );
        // Dialog type -1 with no initial size: the default 600x550 is used, and none of the
        // type-specific flags apply.
        buildDialog( aFunInputStructure, aXmlForm, null, -1, -1, null, false, null );
    }

    /**
     * Sets a 400x500 size, calls FrameUtilites.packResizeCenterDialog with 720 and shows the
     * dialog without building any form or runtime.
     */
    private void buildDialog_TEST( UIFunInputStructure aFunInput, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension, boolean aNumberAsTableFormat,
        Oggetto aCfg )
    {
        this.setSize( new Dimension( 400, 500 ) );
        FrameUtilites.packResizeCenterDialog( this, 720 );
        show();
    }

    /**
     * Shared build routine used by the constructors and by reload. It resolves the form, applies
     * the parameter switches, creates the runtime and form panel, registers the keys, computes the
     * size and shows the dialog. It returns early without showing when no form is found, when
     * parameters hide the dialog, when a VERCF check closes it, when the user cancels the
     * duplicate-code warning, or when the runtime throws.
     */
    private void buildDialog( UIFunInputStructure aFunInput, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension, boolean aNumberAsFixedFormat,
        Oggetto aCfg )
    {
        // Parameters come only from the setup engine. With no engine, iParametro keeps its current
        // value (null on a first build) and iParams is parsed from that.
        if( iSetupEngine != null )
        {
            iParametro = iSetupEngine.getG30Params();
        }
        iParams = UIFunInputStructure.buildParamVarsList( iParametro );
        // MODSET(H), Show(No) or globally disabled messages clear iIsVisible. This decides whether
        // the wait dialog is raised and whether the dialog is built at all.
        if( "H".equals( iParams.get( "MODSET" ) ) || "No".equalsIgnoreCase( iParams.get( "Show" ) ) ||
            MainApplication.isMessagesDisabled() )
        {
            iIsVisible = false;
        }

        if( iIsVisible )
        {
            MainGuiFrame.activateWaitDialog( null );
        }
        if( MainApplication.DEBUG )
        {
            Chronograph.printPartialTime( "Wizard", "UIG30Dialog - inizio costruzione dialog" );
        }
        if( G30TestUtility.isDebugMode() || UIG30Utility.isDebugMode() || isDebugMode() )
        {
            printDebugInfo( aFunInput, aXMLForm, aXMLResp, aDialogType, aXMLResponseType, aInitialDimension, aNumberAsFixedFormat );
        }
        // Closing with the window's close button is turned into a cancelled result by this
        // adapter.
        addWindowListener( new UIG30Dialog_WindowAdapter( this ) );
        // Reset on every build, so a previous failure does not stick across a reload.
        iBuildDialogOk = true;
        iXMLForm = aXMLForm;
        // When no form was supplied it is fetched from the function input using the server session
        // id.
        if( (iXMLForm == null) && (aFunInput != null) )
        {
            iXMLForm = UIG30Utility.getXmlQuestionario( aFunInput, MainGuiFrame.getServerSessionID() );
        }
        if( iXMLForm == null )
        {
            // Test types fall back to the inline test form. Any other type reports the missing
            // form, marks the build failed and returns without showing.
            if( (aDialogType == TYPE_TEST) || (aDialogType == TYPE_TEST_SETUP) )
            {
                iXMLForm = getXmlFormTest();
            } else
            {
                iBuildDialogOk = false;
                if( iIsVisible )
                {
                    MainGuiFrame.deactivateWaitDialog();
                }
                UIG30Utility.showMessage( this, LangManager.getMessage( "MSG.0013" ) + ": XMLForm", "Error", JOptionPane.ERROR_MESSAGE );
                return;
            }
        }
        if( iGuiListener == null )
        {
            iGuiListener = MainGuiFrame.getFramePrincipale();
        }
        // ricerco i dati per l'evento di richiesta help dal xml
        Element vHelpInfo = iXMLForm.getRootElement().element( UIG30Utility.HELP_INFO_ELEM_NAME );
        // An element without a non-empty service attribute leaves the three help fields untouched,
        // so the form panel's default help stays in use.
        if( vHelpInfo != null )
        {
            String vService = vHelpInfo.attributeValue( UIG30Utility.SERVICE );
            if( StringUtility.isNotEmpty( vService ) )
            {
                iOggetto1Help = new Oggetto( "V3", "ASE", vService, "" );
                iFunMetodoHelp = vHelpInfo.attributeValue( UIG30Utility.FUNZIONE_METODO );
                iParametroHelp = vHelpInfo.attributeValue( UIG30Utility.PARAMETRO );
            }
        }
        // Test mode and the effective type are fixed here, and the combined codes are decoded into
        // flags before anything reads iDialogType. For example, 11000 enables the manage buttons,
        // makes the form read-only and stores TYPE_STD, while 10000 enables the manage buttons and
        // stays editable.
        iIsTestMode = (aDialogType == TYPE_TEST) || (aDialogType == TYPE_TEST_SETUP);
        iDialogType = aDialogType;
        if( iDialogType == TYPE_STD_NON_EDITABLE_MNGBTN )
        {
            isButtonSaveSaveAsDeleteEnabled = true;
            iDialogType = TYPE_STD;
            iIsEditable = false;
        } else
        {
            if( iDialogType == TYPE_STD_MNGBTN )
            {
                isButtonSaveSaveAsDeleteEnabled = true;
                iDialogType = TYPE_STD;
            } else
            {
                if( (iDialogType == TYPE_STD_NON_EDITABLE) || (iDialogType == TYPE_STD_NON_EDITABLE_MNGBTN) )
                {
                    iDialogType = TYPE_STD;
                    iIsEditable = false;
                }
            }
        }
        Document vXmlResp = aXMLResp;
        // Test mode without responses starts from a response document built for question S_01AA
        // with answer **.
        if( iIsTestMode && (vXmlResp == null) )
        {
            //procedo a chiedere la configurazione del pannello
            vXmlResp = getXmlResp();
        }

        // Read-only can also come from MODSET(R) or Edit(No). At this point the switches only ever
        // clear iIsEditable.
        if( "R".equals( iParams.get( "MODSET" ) ) || "No".equalsIgnoreCase( iParams.get( "Edit" ) ) )
        {
            iIsEditable = false;
        }

        if( "Yes".equalsIgnoreCase( iParams.get( "ShowOnError" ) ) )
        {
            iIsVisibleOnlyOnError = true;
        }
        // Hidden and not visible-on-error: nothing is built and the dialog reports OK. The result
        // is the passed response document serialized unchanged, or an empty string if
        // serialization throws.
        if( !(iIsVisible || iIsVisibleOnlyOnError) )
        {
            iExitMode = OK;
            String vResp = "";
            try
            {
                vResp = UIXmlUtilities.writeToStringFromDocument( aXMLResp );
            } catch( IOException e )
            {
                LogManager.error( LogManager.LOGGER.G30, e );
            }
            setResult( vResp );
            if( iIsVisible )
            {
                MainGuiFrame.deactivateWaitDialog();
            }
            return;
        }
        // With RFLAT(1) and a response document holding a SecList that has no Setup child, each
        // Dom that has a Ris is copied into a flat Risposte element and SecList is removed. The
        // caller's document itself is changed. For example, Dom Code=Q1 with Ris Code=A yields
        // Risposta Dom=Q1 Ris=A. The //Dom[Ris] path is evaluated from the document root.
        String vAppiattisciDomande = iParams.get( "RFLAT" );
        if( (aXMLResp != null) && "1".equals( vAppiattisciDomande ) )
        {
            Element vSecList = (Element) aXMLResp.selectSingleNode( "/*/SecList" );
            if( vSecList != null )
            {
                vXmlResp = aXMLResp;
                Element vSetup = vSecList.element( "Setup" );
                if( vSetup == null )
                {
                    Element vRisposte = vXmlResp.getRootElement().addElement( "Risposte" );
                    List vDomList = vSecList.selectNodes( "//Dom[Ris]" );
                    for( int i = 0; i < vDomList.size(); i++ )
                    {
                        Element vD = (Element) vDomList.get( i );
                        Element vR = vD.element( "Ris" );
                        Element vRn = vRisposte.addElement( "Risposta" );
                        vRn.addAttribute( "Dom", vD.attributeValue( "Code" ) );
                        vRn.addAttribute( "Ris", vR.attributeValue( "Code" ) );
                    }
                    vSecList.detach();
                }

            }
        }

        // MNGBTN(1) enables the manage buttons even when the dialog type did not.
        if( "1".equals( iParams.get( "MNGBTN" ) ) )
        {
            isButtonSaveSaveAsDeleteEnabled = true;
        }
        iXMLResponseType = aXMLResponseType;
        Dimension vDialogDim = null;
        // The passed size is copied. Without one, test mode starts at 800x550 and every other type
        // at 600x550.
        if( aInitialDimension != null )
        {
            vDialogDim = new Dimension( aInitialDimension );
        } else
        {
            if( iIsTestMode )
            {
                vDialogDim = new Dimension( 800, 550 );
            } else
            {
                vDialogDim = new Dimension( 600, 550 );
            }
        }
        // Computed from the raw aDialogType, so the folded combined codes never count as setup
        // dialogs.
        iIsSetupDialog = (aDialogType == TYPE_SETUP) || (aDialogType == TYPE_TEST_SETUP);
        boolean vSearchFormCode = false;
        boolean vIsExternalDefined = false;
        // This decides who owns setup. No engine with a known form code means the dialog will
        // create an engine. No engine and no code means a form code is derived from the sections
        // for debug logging. A passed engine is checked for an externally defined form.
        if( iSetupEngine == null )
        {
            if( StringUtility.isNotEmpty( iFormCode ) )
            {
                iIsSetupEngineManagedByDialog = true;
            } else
            {
                vSearchFormCode = true;
            }
        } else
        {
            vIsExternalDefined = UIG30Utility.isExternalDefined( iSetupEngine.getOggForm() );
        }
        if( vIsExternalDefined )
        {
            iIsSetupEngineManagedByDialog = true;
        }
        // VERCF is read only from a function input, so dialogs built from form and response
        // documents never run the check.
        iVerCfgMode = (aFunInput != null) ? aFunInput.getParamValue( "VERCF" ) : null;
        if( StringUtility.isEmpty( iVerCfgMode ) )
        {
            iVerCfgMode = null;
        }
        Chronograph.start();
        try
        {
            // CFSER_02 is passed as the function name when the runtime is built from form and
            // responses rather than from a function input.
            String vFunzione = "CFSER_02";
            if( aFunInput != null )
            {
                iRuntime = new UILoocUpRuntime( aFunInput, iXMLForm, this, MainGuiFrame.getFramePrincipale(), this, true, aNumberAsFixedFormat, iVerCfgMode );
            } else
            {
                iRuntime = new UILoocUpRuntime( iXMLForm, vXmlResp, this, vDialogDim, this, iXMLResponseType, vFunzione, aNumberAsFixedFormat, iVerCfgMode );
            }
            if( iVerCfgMode != null )
            {//con VERCF verifichiamo che non ci siano errori
                VerificaConfigurazione vEsito = null;
                vEsito = iRuntime.verCfg( iVerCfgMode );
                if( ("MSG".equals( iVerCfgMode )) || (vEsito.getEsito() == 0) )
                {
                    iRuntime.setXmlRespType( 0 );
                    iResult = iRuntime.getResponseAndMessage( vEsito );
                    // A caller waiting on a wait parameter gets *NONE rather than null when the
                    // check produced no message.
                    if( StringUtility.isNotEmpty( aFunInput.getWaitParameter() ) && (iResult == null) )
                    {
                        //caso di uscita senza messaggi in risposta, per sistemare scenario VERCF
                        iResult = "*NONE";
                    }
                    iExitMode = 100;
                    iRuntime.freeCfgLock();
                    setVisible( false );
                    dispose();
                    if( iIsVisible )
                    {
                        MainGuiFrame.deactivateWaitDialog();
                    }
                    return;
                }
            }
            // The editable state is pushed into the runtime before the panel is created, so the
            // input fields are built already enabled or disabled.
            iRuntime.setEnabledInputFields( iIsEditable );
            // Form presentation 12 switches to a vertical question layout built through
            // initDialog; every other value uses init.
            if( 12 == iRuntime.getFormPresentation() )
            {
                iRuntime.setDisposizioneDomandeVerticale( true );
                iFormPanel = (UIAbstractFormPanel) iRuntime.initDialog();
            } else
            {
                iFormPanel = (UIAbstractFormPanel) iRuntime.init();
            }
            if( iFormPanel != null )
            {
                if( iGuiListener == null )
                {
                    iGuiListener = MainGuiFrame.getFramePrincipale();
                }
                iFormPanel.setGuiEventListener( iGuiListener );
            }
            // Duplicate question codes trigger a confirmation message. A text longer than 100
            // characters is replaced by two standard messages and kept whole as the detail text;
            // for example, a 140-character list becomes a short text plus a 140-character detail.
            // Shorter texts get the second standard message appended. Answering *ANNULLA releases
            // the configuration lock and closes the dialog without showing it.
            String vErrorMessage = iRuntime.getErrorMsgDuplicateQstCode();
            String vErrorMessageLong = "";
            if( vErrorMessage != null )
            {
                if( vErrorMessage.length() > 100 )
                {
                    vErrorMessageLong = vErrorMessage;
                    vErrorMessage = LangManager.getMessage( "MSG.0409" ) + "\n" + LangManager.getMessage( "MSG.0330" );
                } else
                {
                    vErrorMessage = vErrorMessage + "\n" + LangManager.getMessage( "MSG.0330" );
                }

                Element vMessaggioEl = null;
                LoocupMessage vMessageObj = new LoocupMessage( this, vErrorMessage, vErrorMessageLong, 65, "CONF" );
                vMessaggioEl = vMessageObj.getMessageAsXml();
                UIMessageShower vShower = new UIMessageShower( null );
                String vAnswer = vShower.displaySingleMessage( vMessaggioEl );
                if( "*ANNULLA".equals( vAnswer ) )
                {
                    iRuntime.freeCfgLock();
                    if( iIsVisible )
                    {
                        MainGuiFrame.deactivateWaitDialog();
                    }
                    setVisible( false );
                    dispose();
                    return;
                }
            }

            // -1 is resolved to the runtime's own response type here, and checked again after
            // sizing.
            if( iXMLResponseType == -1 )
            {
                iXMLResponseType = iRuntime.getXmlResponseType();
            }
            // Without a form code, and when the runtime has no coded form, a code is built from
            // the concatenated section Codice values. Their String.hashCode is written in decimal
            // and cut to 8 characters, so a hash of -123456789 gives -1234567. The result is only
            // logged, under DEBUG with *G30DLGDBG set to 1.
            if( vSearchFormCode && (iRuntime != null) )
            {
                Oggetto vForm = iRuntime.getFormOgg();
                if( (vForm == null) || StringUtility.isEmpty( vForm.getCodice() ) )
                {
                    vForm = new Oggetto( "RE", "U-", "", "" );
                    String vTmp = "";
                    List<Element> vSecList = iRuntime.getSections();
                    for( int i = 0; i < vSecList.size(); i++ )
                    {
                        Element vSec = vSecList.get( i );
                        vTmp += vSec.attributeValue( "Codice" );
                    }
                    vTmp = String.valueOf( vTmp.hashCode() );
                    if( vTmp.length() > 8 )
                    {
                        vTmp = vTmp.substring( 0, 8 );
                    }
                    vForm.setCodice( vTmp );
                }
                if( MainApplication.DEBUG && ("1".equals( UIVariableManager.getVarValue( "*G30DLGDBG" ) )) )
                {
                    LogManager.error( LogManager.LOGGER.G30, "UIG30Dialog: identificato form=" + vForm.toString() );
                }
            }
            // An externally defined form only needs a context; the engine passed by the caller is
            // kept as it is.
            if( vIsExternalDefined )
            {
                iContesto = MainGuiFrame.getDescAmbiente();
                if( StringUtility.isEmpty( iContesto ) )
                {
                    iContesto = "**";
                }
            } else
            {
                // The dialog creates its own engine. The form object is built from the section
                // codes with dots removed, joined and cut to 8 characters (SEC.0001 and SEC.0002
                // give SEC0001S). Without sections it is the form code as U- when XML was supplied
                // with it, and as L- otherwise.
                if( iIsSetupEngineManagedByDialog )
                {
                    Oggetto vFormOgg = null;
                    String vFormCode = "";
                    if( iSectionCodeArr != null )
                    {
                        for( int i = 0; i < iSectionCodeArr.length; i++ )
                        {
                            vFormCode += StringUtility.replace( iSectionCodeArr[i], ".", "" );
                        }
                        if( vFormCode.length() > 8 )
                        {
                            vFormCode = vFormCode.substring( 0, 8 );
                        }
                        vFormOgg = new Oggetto( "RE", "U-", vFormCode, "" );
                    } else
                    {
                        if( iIsG30DialogConXmlFornito )
                        {
                            vFormOgg = new Oggetto( "RE", "U-", iFormCode, "" );
                        } else
                        {
                            vFormCode = iFormCode;
                            vFormOgg = new Oggetto( "RE", "L-", vFormCode, "" );
                        }
                    }
                    // Asks for type-3 responses in write or read mode according to iIsEditable; a
                    // read-only dialog sends XMLRS(3)MODSET(R).
                    String vParametro = "XMLRS(3)MODSET(" + (iIsEditable ? "W" : "R") + ")";
                    iContesto = MainGuiFrame.getDescAmbiente();
                    if( StringUtility.isEmpty( iContesto ) )
                    {
                        iContesto = "**";
                    }
                    String vCfg = null;
                    // The current configuration is passed only when the response document is not
                    // empty. A serialization failure leaves it null and is logged only under
                    // DEBUG.
                    if( !UIG30Utility.isEmptyCfg( aXMLResp ) )
                    {
                        try
                        {
                            vCfg = UIXmlUtilities.writeToStringFromDocument( aXMLResp );
                        } catch( IOException e )
                        {
                            if( MainApplication.DEBUG )
                            {
                                LogManager.error( LogManager.LOGGER.G30, e );
                            }
                            vCfg = null;
                        }
                    }
                    Container c = getParent();
                    Oggetto vOggScript = new Oggetto( "RE", "L-", iFormCode, "" );
                    // The script object is passed only if it exists for the client session;
                    // otherwise null is passed.
                    if( !TelbetixUtility.existObject( MainGuiFrame.getClientSessionID(), vOggScript ) )
                    {
                        vOggScript = null;
                    }
                    // The engine receives a function for GES.NOW carrying the user, context,
                    // configuration, script and sections. The graphic setup of the function input
                    // already set on the dialog is copied onto it.
                    UIFunInputStructure vFun = SetupUtility.paramsToFun( "GES.NOW", vParametro, vFormOgg, iContesto, MainGuiFrame.getUser(), "**", null, vCfg, vOggScript, iSectionCodeArr );
                    if( iFunInput != null )
                    {
                        vFun.setSetupGrafico( iFunInput.getSetupGrafico() );
                    }
                    setFunInput( vFun );
                    // The engine gets the dialog's parent as owner. It is typed as Dialog unless
                    // the parent is a Frame or null, in which case the Frame constructor is used.
                    if( (c != null) && !(c instanceof Frame) )
                    {
                        iSetupEngine = new UIDialogSetupEngine( (Dialog) c, iGuiListener, vFun );
                    } else
                    {
                        iSetupEngine = new UIDialogSetupEngine( (Frame) c, iGuiListener, vFun );
                    }
                }
            }
            // Title order: the runtime's first title, then the current section's Testo, then G30.
            String vTitle = iRuntime.getTitolo1();
            if( StringUtility.isNotEmpty( vTitle ) )
            {
                setTitle( vTitle );
            } else
            {
                Element vSec = iRuntime.getSection();
                if( vSec != null )
                {
                    String vTesto = vSec.attributeValue( "Testo" );
                    setTitle( vTesto );
                } else
                {
                    setTitle( "G30" );
                }
            }
            try
            {
                // Failures inside jbInit are only logged, so the dialog still shows with whatever
                // keys were registered before the failure.
                jbInit();
            } catch( Exception e )
            {
                LogManager.error( LogManager.LOGGER.G30, e );
            }
            getCenterPanel().setLayout( new BorderLayout() );
            getCenterPanel().add( iFormPanel, BorderLayout.CENTER );
            //--------------------------------------------------------------------------------------
            //Posiziona il fuoco sulla prima domanda.
            //--------------------------------------------------------------------------------------
            if( iFormPanel != null )
            {
                // Focus goes to the first question only when answers can be edited; the panel's
                // pending message is shown in either case.
                if( iIsEditable )
                {
                    iFormPanel.setFocusOnFirstQuestionGUI();
                }
                iFormPanel.showMessage();
            }
            // An initial message from the runtime is shown before sizing, while the dialog is not
            // yet visible.
            String vInitMessage = iRuntime.getInitMessage();
            if( StringUtility.isNotEmpty( vInitMessage ) )
            {
                UIG30Utility.showMessage( this, vInitMessage, LangManager.getMessage( "TIT.0034" ), JOptionPane.INFORMATION_MESSAGE );
            }
        }
        catch( UIG30Exception exc )
        {
            // Both catch branches mark the build failed, close the wait dialog, show the error
            // with the stack trace as detail and return before sizing and showing. UIG30Exception
            // shows its own text, while any other exception shows a generic message.
            iBuildDialogOk = false;
            MainGuiFrame.deactivateWaitDialog();
            UIG30Utility.showMessage( this, exc.getMessage(), LogManager.printExceptionOnBuffer( exc ).toString(), LangManager.getMessage( "MSG.0002" ), JOptionPane.ERROR_MESSAGE );
            //esco subito
            return;
        } catch( Exception exc )
        {
            LogManager.log( UILoocUpRuntime.LOG_CODE, "G30 Dialog - Eccezione non gestibile", exc );
            iBuildDialogOk = false;
            MainGuiFrame.deactivateWaitDialog();
            UIG30Utility.showMessage( this, LangManager.getMessage( "MSG.0437" ), LogManager.printExceptionOnBuffer( exc ).toString(), LangManager.getMessage( "MSG.0002" ),
                JOptionPane.ERROR_MESSAGE );
            //esco subito
            return;
        }
        // -1 stays when there is no form panel. The minimums and the initial dimension below then
        // decide the size.
        int vHeight = -1;
        int vWidth = -1;

        if( iFormPanel != null )
        {
            // The form panel's toolbar is removed before the question components are measured.
            iFormPanel.remove( iFormPanel.iToolBar );
            // Height starts at 100 and width at MINIMUM_WIDTH. Each measured question adds its
            // preferred height plus 5, and width becomes the widest question.
            vHeight = 100; //100 sarebbe la parte bottom/top
            vWidth = MINIMUM_WIDTH;
            HashVector v = iFormPanel.getQuestionPanel().getGuiQuestionList();
            for( int i = 0; ((v != null) && (i < v.size())); i++ )
            {
                UIAbstractQuestionGUI gui = (UIAbstractQuestionGUI) v.elementAt( i );
                JComponent vComp = gui.buildQuestionElement();
                if( vComp != null )
                {
                    Dimension vQuestionDim = vComp.getPreferredSize();
                    // A question that is not yet configured reserves 330 extra pixels for its
                    // callback button. A 400-pixel unconfigured question therefore asks for 730,
                    // while a configured one asks for 400.
                    if( gui.getQuestionObj().isConfigured() )
                    {
                        if( vWidth < (vQuestionDim.getWidth()) )
                        {
                            vWidth = vQuestionDim.width;
                        }
                    } else
                    { //aggiungiamo il pulsante sulla callback
                        if( vWidth < (vQuestionDim.getWidth() + 330) )
                        {
                            vWidth = vQuestionDim.width + 330;
                        }
                    }
                    vHeight += vQuestionDim.height + 5; //dopo le label aggiungo 5 px
                }
            }
        }

        //Calcolo pulsanti funzioni da trasformare in funzioni della dimensione.
        // ognuno occupa 20 pixel e 40 li metto io per ogni pulsante aggiuntivo.
        int vButtonWidth = 0;
        // Each fixed function key counts 20 pixels and each custom action 40. For example, 3 fixed
        // keys and 5 custom actions need 60 + 200 = 260.
        Hashtable<FunctionKeyObject, Boolean> vFixFunction = getModulePanel().getFixedFunctionMap();
        ArrayList<CustomActionKeyFunction> vCustomFunction = getModulePanel().getCustomActionList();

        if( (vFixFunction != null) && (vFixFunction.size() > 0) )
        {
            vButtonWidth = 20 * vFixFunction.size(); //20 pixels per pulsante...
        }
        if( vCustomFunction.size() > 0 )
        {
            vButtonWidth += 40 * vCustomFunction.size();//40 pixels per pulsante...
        }

        // Width is the largest of the question width, the initial width, the button width and the
        // minimum.
        vWidth = Math.max( vWidth, vDialogDim.width );
        vWidth = Math.max( vButtonWidth, vWidth );
        vWidth = Math.max( vWidth, MINIMUM_WIDTH );
        // se e' di tipo TAG devo valutare il max solo sull'altezza delle domande
        if( (this instanceof UIG30TagDialog) || (this instanceof UIG30TagDialogSCH) )
        {
            vHeight = Math.max( vHeight, vDialogDim.height );
        } else
        {//tutti gli altri casi
            // Non-tag dialogs cap the question height by the initial height, so long forms scroll
            // instead of growing the window.
            vHeight = Math.min( vHeight, vDialogDim.height );
        }
        // Worked example for a non-tag dialog with three 25-pixel questions and an initial
        // 750x550. Height is 100 + 3*30 = 190, the cap by 550 leaves 190, and the floor lifts it
        // to 350. Width is max(720, 750, 260, 720) = 750, so the dialog becomes 750x350. A tag
        // dialog would take max(190, 550) = 550 for the height instead.
        vHeight = Math.max( vHeight, MINIMUM_HEIGHT );

        vDialogDim = new Dimension( vWidth, vHeight );

        if( iXMLResponseType == -1 )
        {
            iXMLResponseType = iRuntime.getXmlResponseType();
        }
        // Completion message of the form-code reload, shown once before the dialog appears.
        if( iBuildDialogOk && iShowMessageAfterBuild )
        {
            UIG30Utility.showMessage( this, "Done!", "Info", JOptionPane.INFORMATION_MESSAGE );
        }
        iShowMessageAfterBuild = false;

        // setSize is followed by pack. The FrameUtilites calls below then receive the computed
        // width and height explicitly.
        setSize( vDialogDim );
        pack();
        // When an earlier parent-modal dialog exists and is visible, the new one is opened offset
        // from it, with 30 and 60 passed. Otherwise it is resized and centred with a vertical gap
        // of 60.
        ParentModalDialog vPrevG30 = getLastOpenedDialog();
        if( (vPrevG30 != null) && ((vPrevG30 == null) || vPrevG30.isVisible()) )
        {
            FrameUtilites.apriSpostataInBassoADestra( this, vPrevG30, vWidth, vHeight, 30, 60 );
        } else
        {
            FrameUtilites.ridimensionaCentraFinestraConYGap( this, vWidth, vHeight, 60 );
        }

        // Registers this dialog as the current one; the setVisible override removes it again when
        // the dialog is hidden.
        setDialogStatus( this );
        if( iFormPanel != null )
        {
            // Focus on the first question is requested again from a SwingWorker started before the
            // dialog is shown.
            SwingWorker worker = new SwingWorker()
            {
                public Object construct()
                {
                    iFormPanel.setFocusOnFirstQuestionGUI();
                    return null;
                }
            };
            worker.start();
        }

        // The function input already set on the dialog takes precedence; otherwise the setup
        // engine's input, if any, is adopted.
        if( iFunInput != null )
        {
            setFunInput( iFunInput );
        } else
        {
            if( (iSetupEngine != null) && (iSetupEngine.getFunInput() != null) )
            {
                setFunInput( iSetupEngine.getFunInput() );
            }
        }
        MainGuiFrame.deactivateWaitDialog();
        // Shown last, after state, keys and size have all been set.
        this.show();
        if( MainApplication.DEBUG )
        {
            Chronograph.printPartialTime( "Wizard", "UIG30Dialog - fine costruzione G30" );
        }
    }

    @Override
    public void onAutoClose()
    {
        // Tries a normal OK first. When that leaves no result, the F12 cancel path runs so that
        // the dialog still closes.
        this.actionOK( null );
        if( iResult == null )
        {
            /*
             * valore null ottenibile 
             * -vuoi uscire senza salva(azione conferma) 
             * -alert di popolazione campi aiuto interattivo
             */
            XmlUtility.out( "Azione OK Annullata" );
            functionF12Performed();
        }
    }

    // ================================================================================================
    /**
     * Filtra le sezioni del form in base ai codici indicati.
     * 
     * @return il messaggio di errore, null se il form e' valido
     */
    // ================================================================================================
    private String filterSections( String[] aSectionCodeArr, Document aXmlForm )
    {
        String vErrorMessage = null;
        if( aXmlForm != null )
        {
            StringBuffer vExcluderXPath = null;
            StringBuffer vIncluderXPath = null;
            // Two XPath predicates are built over the second-level Oggetto elements: one matches
            // the sections not listed, the other those listed. Empty codes are skipped. For {A,B}
            // the excluder becomes /Base/Oggetto/Oggetto[not(@Codice="A" or @Codice="B" )].
            if( aSectionCodeArr != null )
            {
                vExcluderXPath = new StringBuffer( "/Base/Oggetto/Oggetto[not(" );
                vIncluderXPath = new StringBuffer( "/Base/Oggetto/Oggetto[(" );
                for( int i = 0; i < aSectionCodeArr.length; i++ )
                {
                    if( StringUtility.isNotEmpty( aSectionCodeArr[i] ) )
                    {
                        vExcluderXPath.append( "@Codice=\"" + aSectionCodeArr[i] );
                        vExcluderXPath.append( "\" " );
                        if( i < (aSectionCodeArr.length - 1) )
                        {
                            vExcluderXPath.append( "or " );
                        }
                        vIncluderXPath.append( "@Codice=\"" + aSectionCodeArr[i] );
                        vIncluderXPath.append( "\" " );
                        if( i < (aSectionCodeArr.length - 1) )
                        {
                            vIncluderXPath.append( "or " );
                        }
                    }
                }
                // When the last code is empty, the text ends in 'or ' after the last real code,
                // e.g. {A,""}. Removing those four characters keeps the predicate well formed.
                if( vExcluderXPath.toString().endsWith( " or " ) )
                {
                    vExcluderXPath = new StringBuffer( vExcluderXPath.substring( 0, vExcluderXPath.length() - " or ".length() ) );
                }
                if( vIncluderXPath.toString().endsWith( " or " ) )
                {
                    vIncluderXPath = new StringBuffer( vIncluderXPath.substring( 0, vIncluderXPath.length() - " or ".length() ) );
                }
                vExcluderXPath.append( ")]" );
                vIncluderXPath.append( ")]" );
                // Unlisted sections are removed from the document first, so the includer only sees
                // what remains.
                List vSecList = aXmlForm.selectNodes( vExcluderXPath.toString() );
                for( int j = 0; j < vSecList.size(); j++ )
                {
                    Element vSec = (Element) vSecList.get( j );
                    vSec.detach();
                }
                // escludo come sezione i nodi domanda.
                vSecList = aXmlForm.selectNodes( vIncluderXPath.toString() );
                // When no listed section is found, the form counts as missing only if no
                // second-level Oggetto element remains at all.
                if( vSecList.isEmpty() )
                { // non trovo sezioni o domande
                    StringBuffer vXPath = new StringBuffer( "/*/Oggetto/Oggetto" );
                    if( aXmlForm.selectSingleNode( vXPath.toString() ) == null )
                    { //ce ne dovrebbe essere almeno una
                        vErrorMessage = "Manca l'XML del questionario!";
                    }
                } else
                {
                    // A listed element whose child Oggetto elements carry no Proprieta with a
                    // TACFDC attribute has those children moved up to its parent and is itself
                    // removed. An element that has one stays in place.
                    for( int j = 0; j < vSecList.size(); j++ )
                    {
                        Element vSec = (Element) vSecList.get( j );
                        // verifico se non e' una sezione interna
                        if( (vSec.selectSingleNode( "Oggetto/Proprieta[@TACFDC]" )) == null )
                        {
                            // promuovo i figli oggetto al livello della sezione ed elimino la sezione
                            Element vParent = vSec.getParent();
                            List vSubSecList = vSec.elements( "Oggetto" );
                            for( int i = 0; i < vSubSecList.size(); i++ )
                            {
                                Element vSubSec = (Element) vSubSecList.get( i );
                                vParent.add( vSubSec.detach() );
                            }
                            vSec.detach();
                        }
                    }
                }
            } else
            {
                // Without a section list nothing is filtered; the form only needs at least one
                // second-level Oggetto element.
                StringBuffer vXPath = new StringBuffer( "/*/Oggetto/Oggetto" );
                if( aXmlForm.selectSingleNode( vXPath.toString() ) == null )
                {
                    vErrorMessage = "Manca l'XML del questionario!";
                }
            }
        } else
        {
            vErrorMessage = "Manca l'XML del questionario!";
        }
        // Null means the form may be used; any other value is the text shown to the user.
        return vErrorMessage;
    }

    /**
     * Registers the dialog's function keys and custom actions according to editability, dialog
     * type, debug variables, setup engine and manage-buttons flag. It then adds the bottom scroll
     * pane and the runtime's buttons. It reads iRuntime, so it must run after the runtime has been
     * created.
     */
    void jbInit() throws Exception
    {
        // aggiungiamo un bottone per pulire le risposte
        KeyStroke vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F2, InputEvent.SHIFT_DOWN_MASK, false );

        FunctionKeyObject vButtonKey = new FunctionKeyObject( vStroke, LangManager.getMessage( "LAB.0108" ) ); // Pulisci
        UIAbstractAction vAction = null;
        // Shift+F2 clears the answers and is offered only when the form is editable.
        if( iIsEditable )
        {
            vAction = new UIAbstractAction( (AbstractModulePanel) getCenterPanel() )
            {
                private static final long serialVersionUID = 1L;

                @Override
                public void performLoocupAction()
                {
                    iButtonCleanResponse_actionPerformed( null );
                }
            };
            addCustomAction( vStroke, vButtonKey, vAction );
        }

        // The simple types get no F1 help and none of the debug, reload or script keys below.
        if( (iDialogType != TYPE_SIMPLE) && (iDialogType != TYPE_SIMPLE_TAG) )
        {

            // aggiungiamo un bottone per aiuto

            vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0, false );

            vButtonKey = new FunctionKeyObject( vStroke, LangManager.getMessage( "LAB.0171" ) ); // Aiuto

            vAction = new UIAbstractAction( (AbstractModulePanel) getCenterPanel() )
            {
                private static final long serialVersionUID = 1L;

                @Override
                public void performLoocupAction()
                {
                    functionF1Performed();
                }
            };
            addCustomAction( vStroke, vButtonKey, vAction );
        }

        if( (iDialogType != TYPE_SIMPLE) && (iDialogType != TYPE_SIMPLE_TAG) )
        {
            // funzioni di debug abilitate dalle variabili *G30DLGDBG/*G30BTNDBG o in DEBUG
            if( "1".equals( UIVariableManager.getVarValue( "*G30DLGDBG" ) ) || "1".equals( UIVariableManager.getVarValue( "*G30BTNDBG" ) ) || MainApplication.DEBUG )
            {
                // funzioni interne al dialog per pulire la form e visualizzare gli xml
                vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK, false );
                // Ctrl+D clears the cached form and cancels. Ctrl+F and Ctrl+R show the form XML
                // and the response XML.
                vButtonKey = new FunctionKeyObject( vStroke, "Pulisci form" );

                vAction = new UIAbstractAction( (AbstractModulePanel) getCenterPanel() )
                {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void performLoocupAction()
                    {
                        iButtonFormClean_actionPerformed( null );
                    }
                };
                addCustomAction( vStroke, vButtonKey, vAction );

                vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK, false );
                vButtonKey = new FunctionKeyObject( vStroke, LangManager.getMessage( "LAB.0041" ) + " form" );

                vAction = new UIAbstractAction( (AbstractModulePanel) getCenterPanel() )
                {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void performLoocupAction()
                    {
                        iButtonXML_actionPerformed( null );
                    }
                };
                addCustomAction( vStroke, vButtonKey, vAction );

                vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK, false );
                vButtonKey = new FunctionKeyObject( vStroke, LangManager.getMessage( "LAB.0041" ) + " responses" );

                vAction = new UIAbstractAction( (AbstractModulePanel) getCenterPanel() )
                {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void performLoocupAction()
                    {
                        iButtonXmlResponse_actionPerformed( null );
                    }
                };
                addCustomAction( vStroke, vButtonKey, vAction );
            }

            // Reload needs the label set by the form-code or function-input constructors and an
            // editable form.
            if( iBtnTxtReloadForm != null && iIsEditable )
            { //ricarica form
                vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F8, InputEvent.SHIFT_DOWN_MASK, false );

                vButtonKey = new FunctionKeyObject( vStroke, iBtnTxtReloadForm );

                vAction = new UIAbstractAction( (AbstractModulePanel) getCenterPanel() )
                {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void performLoocupAction()
                    {
                        iButtonReloadForm_actionPerformed( null );
                    }
                };
                addCustomAction( vStroke, vButtonKey, vAction );
            }

            // Ctrl+S sends a button element whose function string embeds iFormCode straight to the
            // listener, rather than wrapping it in an action.
            if( iGuiListener != null && StringUtility.isNotEmpty( iFormCode ) )
            {
                Element vButtonEl = UIXmlUtilities.oggettoToXmlElement( "MB", "SCP_CFG", iFormCode, "Script", "F(EDT;*EDTLET;) 1(MB;SCP_CFG;" + iFormCode + ") G(NFI)" );
                vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, false );
                addCustomAction( vStroke, vButtonEl, iGuiListener );
            }
        }

        // aggiungiamo un bottone per il setup
        if( (iSetupEngine != null) || iIsSetupEngineManagedByDialog )
        {
            // Shift+F5 opens setup management when an engine exists or the dialog will manage one.
            vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F5, InputEvent.SHIFT_DOWN_MASK, false );
            vButtonKey = new FunctionKeyObject( vStroke, LangManager.getMessage( "TIT.0028" ) );

            vAction = new UIAbstractAction( (AbstractModulePanel) getCenterPanel() )
            {
                private static final long serialVersionUID = 1L;

                @Override
                public void performLoocupAction()
                {
                    iButtonSetupManagement_actionPerformed( null );
                }
            };
            addCustomAction( vStroke, vButtonKey, vAction );
        }

        // Save-as, save and delete are each registered only if neither the runtime nor the setup
        // engine disables them. A disabled action is marked disabled and never added.
        if( isButtonSaveSaveAsDeleteEnabled )
        {
            //SAVE AS
            vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F7, 0, false );
            vButtonKey = new FunctionKeyObject( vStroke, LangManager.getMessage( "LAB.0002" ) );

            vAction = new UIAbstractAction( (AbstractModulePanel) getCenterPanel() )
            {
                private static final long serialVersionUID = 1L;

                @Override
                public void performLoocupAction()
                {
                    iButtonSetupSaveAs_actionPerformed( null );
                }
            };
            if( ((iRuntime != null) && !iRuntime.isBtnSaveAsEnabled()) || ((iSetupEngine != null) && !iSetupEngine.isDlgG30ButtonSaveAsEnabled()) )
            { //se disabilitato non lo aggiungo
                vAction.setEnabled( false );
            } else
            {
                addCustomAction( vStroke, vButtonKey, vAction );
            }

            //SAVE
            vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F6, 0, false );
            vButtonKey = new FunctionKeyObject( vStroke, LangManager.getMsgDef( "MSG.1079", "Salva setup" ) );

            vAction = new UIAbstractAction( (AbstractModulePanel) getCenterPanel() )
            {
                private static final long serialVersionUID = 1L;

                @Override
                public void performLoocupAction()
                {
                    iButtonSetupSave_actionPerformed( null );
                }
            };
            if( ((iRuntime != null) && !iRuntime.isBtnSaveEnabled()) || ((iSetupEngine != null) && !iSetupEngine.isDlgG30ButtonSaveEnabled()) )
            {
                vAction.setEnabled( false );
            } else
            {
                addCustomAction( vStroke, vButtonKey, vAction );
            }

            //DELETE
            vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F4, InputEvent.SHIFT_DOWN_MASK, false );
            vButtonKey = new FunctionKeyObject( vStroke, LangManager.getMessage( "LAB.0191" ) );

            vAction = new UIAbstractAction( (AbstractModulePanel) getCenterPanel() )
            {
                private static final long serialVersionUID = 1L;

                @Override
                public void performLoocupAction()
                {
                    iButtonSetupDelete_actionPerformed( null );
                }
            };
            if( ((iRuntime != null) && !iRuntime.isBtnDeleteEnabled()) || ((iSetupEngine != null) && !iSetupEngine.isDlgG30ButtonDeleteEnabled()) )
            {
                vAction.setEnabled( false );
            } else
            {
                addCustomAction( vStroke, vButtonKey, vAction );
            }
        } else
        //tasto di uscita con parametro di attesa
        if( (iSetupEngine != null) && StringUtility.isNotEmpty( iSetupEngine.getWaitParameter() ) )
        {
            // Without manage buttons, a wait parameter turns F6 into an OK-and-exit key.
            vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F6, 0, false );
            vButtonKey = new FunctionKeyObject( vStroke, LangManager.getMessage( "LAB.0345" ) );

            vAction = new UIAbstractAction( (AbstractModulePanel) getCenterPanel() )
            {
                private static final long serialVersionUID = 1L;

                @Override
                public void performLoocupAction()
                {
                    iButtonOK_actionPerformed( null );
                }
            };
            addCustomAction( vStroke, vButtonKey, vAction );
        } else
        {//tasto di salva form per Scheda
            // Otherwise F6 saves through the scheda-based setup path when the engine uses a scheda
            // as setup manager.
            if( (iSetupEngine != null) && iSetupEngine.usaSchedaComeGestoreSetup() )
            {
                vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F6, 0, false );
                vButtonKey = new FunctionKeyObject( vStroke, LangManager.getMsgDef( "MSG.1079", "Salva setup" ) );

                vAction = new UIAbstractAction( (AbstractModulePanel) getCenterPanel() )
                {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void performLoocupAction()
                    {
                        iButtonSetupSaveLOA20_actionPerformed( null );
                    }
                };
                addCustomAction( vStroke, vButtonKey, vAction );

            }

        }
        // Test mode prepares the response label that openTestDialog fills.
        if( iIsTestMode )
        {
            iPanelResponse = new JPanel();

            Border vBorder;
            vBorder = BorderFactory.createLineBorder( Color.white, 1 );
            iPanelResponse.setBorder( vBorder );

            iLabelResp.setFont( new Font( "Dialog", Font.PLAIN, 9 ) );
            iLabelResp.setForeground( Color.red );
            iPanelResponse.add( iLabelResp );
            iPanelResponse.add( iResp );
            JScrollPane vScrollPane = new JScrollPane();
            getContentPane().add( vScrollPane, BorderLayout.SOUTH );
        } else
        {
            JScrollPane vScrollPane = new JScrollPane();
            getContentPane().add( vScrollPane, BorderLayout.SOUTH );
        }
        // Buttons declared in the form are added last, wired to the listener.
        List vBtnList = iRuntime.getButtonList();
        addButtonList( vBtnList, iGuiListener );
    }

    protected UILoocupButton getUIPopupButton( String aKey )
    {
        // The key stroke is taken from the runtime's button element for aKey, and the button
        // targets this dialog and the listener.
        Element vButElem = iRuntime.getButton( aKey );
        KeyStroke vStroke = ParentModalDialog.getKeyStroke( vButElem );
        return new UILoocupButton( vStroke, vButElem, this, iGuiListener, false );
    }

    public boolean isContextualHelpEnabled()
    {
        return (true);
    }

    public void ShowDebugInfo( ActionEvent e )
    {
        // Shows the current form XML in a message window owned by the parent main frame, or by the
        // application's main frame otherwise.
        String vMsg = iXMLForm.asXML();
        MainGuiFrame vMainFrame = null;
        if( getParent() != null && getParent() instanceof MainGuiFrame )
        {
            vMainFrame = (MainGuiFrame) getParent();
        } else
        {
            vMainFrame = MainGuiFrame.getFramePrincipale();
        }
        UIMessageShower.displayMessage( this, "Informazioni Debug", vMsg, "", 30, vMainFrame );
    }

    void iButtonOK_actionPerformed( ActionEvent e )
    {
        // Re-enabling Enter before delegating means the Enter guard in the full variant does not
        // block a click.
        iActionEnterEnabled = true; // lo disabilito a controlli effettuati
        iButtonOK_actionPerformed( e, false, OK, true );
    }

    /**
     * Validates the answers and produces the result. Field values are copied into the runtime and
     * mandatory answers are checked. If no search was requested, iResult is built in the format
     * chosen by iXMLResponseType, iExitMode is set, setup is saved or the OK action dispatched,
     * and the dialog hides unless the exit mode is 100 or aClose is false. Example: type 3 uses
     * getXMLRisposte with 3, while type 2 falls to getXmlResponseAsString.
     */
    protected void iButtonOK_actionPerformed( ActionEvent e, boolean aIsEnterPressed, int aAction, boolean aClose )
    {
        if( iFormPanel != null )
        {
            // After a failed validation, one Enter press routed here with aIsEnterPressed only
            // re-enables Enter and returns.
            if( !iActionEnterEnabled && aIsEnterPressed )
            {
                iActionEnterEnabled = true; //lo riabilito
                return; //intercetto e ne esco subito
            }
            try
            {
                iFormPanel.updateObjectFieldResponse( false );
                Vector vErrorList = iRuntime.controlMandatoryResponse();
                // Missing mandatory answers mark the questions, clear the result and block the
                // next Enter; the dialog stays open.
                if( (vErrorList != null) && (vErrorList.size() > 0) )
                {
                    iActionEnterEnabled = false;
                    iFormPanel.setErrorQuestion( vErrorList );
                    iResult = null;
                    if( iIsTestMode )
                    {
                        iResp.setText( "" );
                        iResp.invalidate();
                        iResp.repaint();
                    }
                } else
                {
                    // A pending search request means this press only served the search. The flag
                    // is reset and nothing else happens.
                    if( !iRuntime.isSearchRequested() )
                    {
                        if( XmlUtility.isLogRuntimeEnabled() )
                        {
                            XmlUtility.out( "Xml G30dialog= " + iRuntime.getXmlAsString() );
                        }
                        // Test mode runs the section-selector round trip instead of producing a
                        // result, and leaves the exit mode and visibility alone.
                        if( iIsTestMode )
                        {
                            openTestDialog();
                        } else
                        {
                            switch( iXMLResponseType )
                            {
                                case -1:
                                case 1:
                                    iResult = iRuntime.getXmlResponseAsFixedString();
                                    break;
                                case 0:
                                case 3:
                                case 6:
                                case 7:
                                case 8:
                                case 10:
                                    iResult = iRuntime.getXMLRisposte( null, null, null, null, iXMLResponseType );
                                    break;
                                default:
                                    iResult = iRuntime.getXmlResponseAsString();
                            }
                        }
                        if( !iIsTestMode )
                        {
                            iExitMode = aAction;
                            Oggetto vOggForm = null;
                            if( iSetupEngine != null )
                            {
                                vOggForm = iSetupEngine.getOggForm();
                            }
                            // A dialog-managed engine saves the configuration on OK when the form
                            // is editable. A failed save is only logged, and the exit mode stays
                            // aAction.
                            if( iIsSetupEngineManagedByDialog && (iSetupEngine != null) )
                            {
                                if( iIsEditable )
                                {
                                    String vSetup = null;
                                    // Setup is always stored in type 3. When the result already
                                    // has that type it is reused rather than rebuilt.
                                    if( iXMLResponseType != 3 )
                                    {
                                        vSetup = iRuntime.getXMLRisposte( null, null, null, null, 3 );
                                    } else
                                    {
                                        vSetup = iResult;
                                    }
                                    boolean vSetupSaved = iSetupEngine.saveCfg( vSetup );
                                    if( !vSetupSaved )
                                    {
                                        XmlUtility.out( "UIG30Dialog: Configurazione form:" + vOggForm + " contesto=" + iContesto + " - non salvata" );
                                    }
                                }
                            } else
                            {
                                // With manage buttons the runtime's OK action decides. OK exits
                                // with OK, while SAS, SAV and DEL run the save-as, save and delete
                                // handlers, which set their own exit mode. Any other value leaves
                                // iExitMode at aAction.
                                if( isButtonSaveSaveAsDeleteEnabled )
                                {
                                    if( "OK".equals( iRuntime.getOkAction() ) )
                                    {
                                        iExitMode = OK;
                                    } else
                                    {
                                        if( "SAS".equals( iRuntime.getOkAction() ) )
                                        {
                                            //save as
                                            iButtonSetupSaveAs_actionPerformed( null );
                                        } else
                                        {
                                            if( "SAV".equals( iRuntime.getOkAction() ) )
                                            {
                                                //save
                                                iButtonSetupSave_actionPerformed( null );
                                            } else
                                            {
                                                if( "DEL".equals( iRuntime.getOkAction() ) )
                                                {
                                                    //delete
                                                    iButtonSetupDelete_actionPerformed( null );
                                                }
                                            }
                                        }
                                    }
                                } else
                                {
                                    iExitMode = OK;
                                }
                            }
                            // Exit mode 100 keeps the dialog open, e.g. after a save that the user
                            // cancelled.
                            if( (iExitMode != 100) && aClose )
                            {
                                setVisible( false );
                            }
                        }
                        if( (iDialogType != TYPE_STD_TAG) && (iDialogType != TYPE_SIMPLE_TAG) && (iDialogType != TYPE_STD_CFG) )
                        {
                        }
                    } else
                    {
                        iRuntime.setSearchRequested( false );
                    }
                }
            } catch( UpdateResponseException ex )
            {
                // A field that fails to update shows an error and blocks the next Enter, unless
                // the failure is a search request. Focus moves to the failing field in both cases.
                if( !ex.isSearchRequested() )
                {
                    if( iIsTestMode )
                    {
                        iResp.setText( "" );
                        iResp.invalidate();
                        iResp.repaint();
                    }
                    iActionEnterEnabled = false;
                    iFormPanel.showErrorMessage( LangManager.getMessage( "MSG.0194", ex.getMessage() ), LangManager.getMessage( "MSG.0002" ) );
                }
                ex.iQGui.setFocusOnInputField();
            } catch( UIG30Exception ex )
            {
                if( iIsTestMode )
                {
                    iResp.setText( "" );
                    iResp.invalidate();
                    iResp.repaint();
                }
                // Errors raised by the runtime while building the result are shown in the panel;
                // the result and exit mode keep their previous values.
                iFormPanel.showErrorMessage( ex.getMessaggi(), ex.getTitolo() );
            }
        } else
        {
            // Without a form panel there is nothing to validate, so the dialog closes with a null
            // result.
            iResult = null;
            this.setVisible( false );
        }
    }

    // calcola il risultato come iButtonOK_actionPerformed senza chiudere la dialog
    private void getResponse()
    {
        try
        {
            iFormPanel.updateObjectFieldResponse( false );
            Vector vErrorList = iRuntime.controlMandatoryResponse();
            if( (vErrorList != null) && (vErrorList.size() > 0) )
            {
                iActionEnterEnabled = false;
                iFormPanel.setErrorQuestion( vErrorList );
                iResult = null;
                if( iIsTestMode )
                {
                    iResp.setText( "" );
                    iResp.invalidate();
                    iResp.repaint();
                }
            } else
            {
                // Unlike OK, this leaves the exit mode, setup saving and visibility alone; only
                // iResult changes. Validation errors leave it null, which the save handlers check
                // before saving.
                if( iRuntime.isSearchRequested() )
                {
                    iRuntime.setSearchRequested( false );
                } else
                {
                    switch( iXMLResponseType )
                    {
                        case -1:
                        case 1:
                            iResult = iRuntime.getXmlResponseAsFixedString();
                            break;
                        case 0:
                        case 3:
                        case 6:
                        case 7:
                        case 8:
                        case 10:
                            iResult = iRuntime.getXMLRisposte( null, null, null, null, iXMLResponseType );
                            break;
                        default:
                            iResult = iRuntime.getXmlResponseAsString();
                    }
                    if( XmlUtility.isLogRuntimeEnabled() )
                    {
                        XmlUtility.out( "Xml risposte UIG30Dialog= " + ((iResult != null) ? iResult : "NULL") );
                    }
                }
            }
        } catch( UpdateResponseException ex )
        {
            if( !ex.isSearchRequested() )
            {
                iActionEnterEnabled = false;
                iFormPanel.showErrorMessage( LangManager.getMessage( "MSG.0194", ex.getMessage() ), LangManager.getMessage( "MSG.0002" ) );
            }
            ex.iQGui.setFocusOnInputField();
        }
    }

    void iButtonCleanResponse_actionPerformed( ActionEvent e )
    {
        try
        {
            // Re-enables Enter and pushes the field values into the runtime before clearing.
            // Update errors are ignored so that the clear always runs.
            iActionEnterEnabled = true; // abilito la funzione
            iFormPanel.updateObjectFieldResponse( false );
        } catch( UpdateResponseException e1 )
        {
        }
        iFormPanel.functionCTRL_DPerformed();
    }

    void iButtonCancel_actionPerformed( ActionEvent e )
    {
        // A caller waiting on a wait parameter gets *NONE instead of null, which tells it that the
        // dialog ended without data.
        iResult = null;
        if( (iSetupEngine != null) && StringUtility.isNotEmpty( iSetupEngine.getWaitParameter() ) )
        {
            iResult = "*NONE";
        }
        iExitMode = CANCEL;
        this.setVisible( false );
    }

    @Override
    public void functionF1Performed()
    {
        String vTelbetixVer = UIVariableManager.getVarValue( "TELBETIX.VER" );
        // A missing TELBETIX.VER or V2R3 uses the older help path. Otherwise help is opened as a
        // scheda event carrying the current answers.
        if( (vTelbetixVer != null) && !"V2R3".equalsIgnoreCase( vTelbetixVer ) )
        {
            try
            {
                // The current answers are pushed to the runtime first, so the help XML reflects
                // them. A pending search request is consumed instead of opening help, and update
                // errors are ignored.
                iFormPanel.updateObjectFieldResponse( false );
                if( !iRuntime.isSearchRequested() )
                {
                    iFormPanel.removeQuestionRedBorder();
                    // The help request reaches the listener as a GUI event decoded from a function
                    // input whose input is the help XML built from the panel.
                    XmlHelp vXmlHelp = iFormPanel.getXmlHelp( new Oggetto( "J1", "GRA", "G30", "dialog" ) );
                    UIFunInputStructure vFun = new UIFunInputStructure();
                    vFun.setMessaggio( "FUN" );
                    vFun.setProgramma( "EXD" );
                    vFun.setFunzione( "*SCO" );
                    vFun.setTipoOggetto2( "MB" );
                    vFun.setParametroOggetto2( "SCP_SCH" );
                    vFun.setCodiceOggetto2( EncodingManager.filterForbiddenChars( "B\u00a3DOCU_F01" ) );
                    vFun.setModoGrafico( UIFunInputStructure.GRAPH_MODE_NFI );
                    vFun.setInput( XmlHelper.buildHelpXml( vXmlHelp ) );
                    GenericGuiEvent vEvt = new FunctionToGuiEventDecoder( this ).getGuiEvent( vFun );
                    iGuiListener.guiActionRequested( vEvt );
                } else
                {
                    iRuntime.setSearchRequested( false );
                }
            } catch( UpdateResponseException e )
            {
                //non faccio nulla
            }
        } else
        {
            functionF1PerformedPreV3R1();
        }
    }

    public void functionF1PerformedPreV3R1()
    {
        //Gestisco la versione vecchia...
        if( iOggetto1Help == null )
        {
            iFormPanel.functionF1PerformedPreV3R1();
        } else
        {
            iFormPanel.functionF1PerformedPreV3R1( iOggetto1Help, "Dialog", iFunMetodoHelp );
        }
    }

    public void showXML_actionPerformed( ActionEvent e )
    {
        // Sends the form XML as an XMLErrorEvent to the current session transaction, not to
        // iGuiListener.
        XMLErrorEvent v = new XMLErrorEvent( this, iXMLForm.asXML() );
        SessionManager.getInstance().getTransaction().guiActionRequested( v );
    }

    void iButtonXML_actionPerformed( ActionEvent e )
    {
        // Debug view of the form XML. Under DEBUG the dialog and panel sizes are printed first.
        iActionEnterEnabled = true;
        XmlDebug vDbg = new XmlDebug();

        if( MainApplication.DEBUG )
        {
            XmlUtility.out( "largh dialog    =" + this.getWidth() );
            XmlUtility.out( "altezza dialog  =" + this.getHeight() );
            XmlUtility.out( "form panel larh =" + iFormPanel.getWidth() );
            XmlUtility.out( "form panel alt  =" + iFormPanel.getHeight() );
            XmlUtility.out( "quest.panel larg=" + iFormPanel.iQuestionPanel.getWidth() );
            XmlUtility.out( "quest.panel alt =" + iFormPanel.iQuestionPanel.getHeight() );
        }

        vDbg.showXml( iXMLForm );
    }

    void iButtonXmlResponse_actionPerformed( ActionEvent e )
    {
        // Debug view of the response XML; failures while building it are ignored.
        iActionEnterEnabled = true;
        XmlDebug vDbg = new XmlDebug();
        try
        {
            vDbg.showXml( iRuntime.getXmlResponseAsString() );
        } catch( Exception e1 )
        {
        }
    }

    /**
     * Rebuilds the dialog in place. With a form code, the cached form is cleared and fetched again
     * with the stored sections, and the rebuild uses TYPE_STD and response type 0. With only a
     * function input, the questionnaire is fetched again and response type -1 is used. Either way
     * the old centre panel is removed first and the stored responses are reused.
     */
    void iButtonReloadForm_actionPerformed( ActionEvent e )
    {
        if( iFormCode != null )
        {
            UIG30Utility.clearXmlForm( "RE", "L-", iFormCode );
            Document vXMLForm = UIG30Utility.getXmlFormFilteredBySectionArray( "RE", "L-", iFormCode, iSectionCodeArr, null );
            String vErrorMessage = filterSections( iSectionCodeArr, vXMLForm );
            if( vErrorMessage != null )
            {
                UIG30Utility.showMessage( this, vErrorMessage, LangManager.getMessage( "MSG.0002" ), JOptionPane.ERROR_MESSAGE );
            } else
            {
                this.getContentPane().remove( getCenterPanel() );
                // The completion message for this path is shown inside buildDialog, before the
                // dialog appears again.
                iShowMessageAfterBuild = true;
                buildDialog( null, vXMLForm, iXMLResponses, TYPE_STD, 0, new Dimension( 750, 550 ), false, null );
            }
        } else
        {
            if( iFunInputStructure != null )
            {
                Document vXMLForm = UIG30Utility.getXmlQuestionario( iFunInputStructure, MainGuiFrame.getServerSessionID() );
                if( vXMLForm == null )
                {
                    UIG30Utility.showMessage( this, LangManager.getMessage( "MSG.0013" ), "Error", JOptionPane.ERROR_MESSAGE );
                    return;
                }
                this.getContentPane().remove( getCenterPanel() );
                buildDialog( iFunInputStructure, vXMLForm, iXMLResponses, TYPE_STD, -1, new Dimension( 750, 550 ), false, null );
                if( iBuildDialogOk )
                {
                    UIG30Utility.showMessage( this, "Done!", "Info", JOptionPane.INFORMATION_MESSAGE );
                }
            }
        }
    }

    public String getResult()
    {
        return (iResult);
    }

    public String getResultAsMatrix( String aFunInputAsString )
    {
        // Null when no result was produced. Otherwise the runtime builds a grid summary from
        // aFunInputAsString, independent of the text in iResult.
        if( iResult != null )
        {
            return (iRuntime.getRiepilogoPerGriglia( aFunInputAsString ));
        } else
        {
            return (iResult);
        }
    }

    public String getResult( int aXmlResponseType )
    {
        // Null when no result was produced. Otherwise the answers are rebuilt by the runtime in
        // the requested format instead of returning the stored text.
        if( iResult != null )
        {
            return (iRuntime.getXMLRisposte( null, null, null, null, aXmlResponseType ));
        } else
        {
            return (iResult);
        }
    }

    //---------------------------------------------------------------------------
    /**
     * Genera un'form simile a quella per il debug dei questionari in modo da
     * disporre di una completa panoramica dei parametri disponibili.
     */
    //---------------------------------------------------------------------------

    private Document getXmlFormTest()
    {
        StringBuffer vDocBuf = new StringBuffer();
        vDocBuf.append( "<?xml version='1.0' encoding='" + MainApplication.ENCODING + "'?>" );
        vDocBuf.append( "<Base Testo='Gestione delle configurazioni - Setup Questionari'>" );
        // The service names CFSER_02 and STR.LET, the same function and method that openTestDialog
        // uses to fetch a form by code.
        vDocBuf.append( "<Service Titolo1='Gestione delle configurazioni' " + "Titolo2='Setup Questionari' Funzione='F(G30;" );
        vDocBuf.append( "CFSER_02" );
        vDocBuf.append( ";" );
        vDocBuf.append( "STR.LET" );
        vDocBuf.append( ") 1(RE;T-;G31) 2(;;) 3(;;) 4(;;) 5(;;) 6(;;) P()'/>" );
        vDocBuf.append( "<Header>" );
        vDocBuf.append( "<Livello Caratteristiche='A01'/>" );
        vDocBuf.append( "</Header>" );
        vDocBuf.append( "<Key>" );
        vDocBuf.append( "<K1 Tipo='**' Parametro='' Codice='' Testo='' Obb=''/>" );
        vDocBuf.append( "</Key>" );
        vDocBuf.append( "<Buttons>" );
        vDocBuf.append( "<Button Name='Salva con nome' Status='1'/>" );
        vDocBuf.append( "</Buttons>" );
        //Header specifico della form di configurazione 
        vDocBuf.append( "<Oggetto Tipo='' Parametro='CFQ_CFS' Codice='' Testo='Sezioni del questionario'>" );

        // Questions S_01AA (source: script or XML file), S_01FC (questionnaire code or file path),
        // S_10SE (section) and S_50CF (configuration) are the ones openTestDialog reads back.
        vDocBuf.append( "<Oggetto Tipo='TA' Parametro='CFSLU' Codice='S' Testo='Sez.def.campi Dialog'>" );
        vDocBuf.append( "<Proprieta TACFSF='' TACFSG='' TACFSH='' VI='1'/>" );

        vDocBuf.append( "<Oggetto Tipo='TA' Parametro='CFDLU' Codice='S_01AA' Testo='Selezione Form'>" );
        vDocBuf.append( "<Proprieta TACFDD='01' TACFDL='' TACFDA='' TACFDB='' TACFDM='' " + "TACFDC='**' TACFDN='015' TACFDO='0' TACFDF=''" + " TACFDG='' TACFDE='' TACFDI='' TACFDH=''  VI='1'/>" );
        vDocBuf.append( "<Oggetto Tipo='' Parametro='CFD_VAL' Codice='' Testo='Valori ammessi' TestoFun='Valori ammessi'>" );
        vDocBuf.append( "<Oggetto Tipo='TA' Parametro='CFVXX' Codice='**' Testo='Script' VI='1'/>" );
        vDocBuf.append( "<Oggetto Tipo='TA' Parametro='CFVXX' Codice='J1PATHFILE' Testo='Da file XML' VI='1'/>" );
        vDocBuf.append( "</Oggetto>" );
        vDocBuf.append( "</Oggetto>" );

        vDocBuf.append( "<Oggetto Tipo='TA' Parametro='CFDLU' Codice='S_01FC' Testo='Questionario'>" );
        vDocBuf.append( "<Proprieta TACFDD='01' TACFDL='' TACFDA='' TACFDB='' TACFDM='' " + "TACFDC='[S_01AA]' TACFDN='015' TACFDO='0' " + "TACFDF='' TACFDG='' TACFDE='' TACFDI='' TACFDH=''" +"  VI='1'/>" );
        vDocBuf.append( "</Oggetto>" );

        vDocBuf.append( "<Oggetto Tipo='TA' Parametro='CFDLU' Codice='S_10SE' Testo='Sezione'>" );
        vDocBuf.append( "<Proprieta TACFDD='01' TACFDL='' TACFDA='' TACFDB='' TACFDM='' " + "TACFDC='**' TACFDN='030' TACFDO='0' TACFDF=''" + " TACFDG='' TACFDE='' TACFDI='' TACFDH='' VI='1'/>" );
        vDocBuf.append( "</Oggetto>" );

        vDocBuf.append( "<Oggetto Tipo='TA' Parametro='CFDLU' Codice='S_50CF' Testo='Configurazione'>" );
        vDocBuf.append( "<Proprieta TACFDD='01' TACFDL='' TACFDA='' TACFDB='' TACFDM='' " + "TACFDC='**' TACFDN='80' TACFDO='0' TACFDF=''" + " TACFDG='' TACFDE='' TACFDI='' TACFDH='' VI='1'/>" );
        vDocBuf.append( "</Oggetto>" );

        vDocBuf.append( "</Oggetto>" );
        vDocBuf.append( "</Oggetto>" );

        vDocBuf.append( "<Proprieta TACFQA='2' TACFQB='LU' TACFQF='03' TACFQG='G31' TACFQH='' TACFQI='CFL' TACFQL=''/>" );
        vDocBuf.append( "</Base>" );
        Document vXmlForm = null;
        try
        {
            // A parse failure is logged and null is returned.
            vXmlForm = DocumentHelper.parseText( vDocBuf.toString() );
        } catch( Exception ex )
        {
            LogManager.error( LogManager.LOGGER.G30, ex );
            vXmlForm = null;
        }
        return (vXmlForm);
    }

    private Document getXmlResp()
    {
        // Starting answers for test mode: question S_01AA answered with **.
        Document vXmlResp = UIG30Utility.buildResponseXML( "S_01AA", "**" );
        return (vXmlResp);
    }

    /**
     * Test-mode OK. It reads the answers of the generated test form, loads the questionnaire from
     * a file or by code, opens a section selector on it with the stored configuration and section,
     * and writes the selector's result into question S_50CF and the response label.
     */
    private void openTestDialog() throws UIG30Exception
    {
        Document vXmlFormTest = null;
        Element vForm = iRuntime.getXmlForm();
        String vXPath = null;

        // Each lookup matches a third-level question only when it has a non-empty answer, so an
        // unanswered S_01FC raises the error below.
        vXPath = "/*/Oggetto/Oggetto/Oggetto[@Codice='S_01AA' " + "and Risposte/Risposta/@Ris!='']";
        Element vElemFormSource = (Element) vForm.selectSingleNode( vXPath );
        vXPath = "/*/Oggetto/Oggetto/Oggetto[@Codice='S_01FC' " + "and Risposte/Risposta/@Ris!='']";
        Element vElemFormCode = (Element) vForm.selectSingleNode( vXPath );
        if( vElemFormCode == null )
        {
            throw new UIG30Exception( "E' necessario definire un questionario: " + "\nspecificare il codice o il file", "ERRORE" );
        }

        String vFormSource = getRis( vElemFormSource );
        // A file source treats the S_01FC answer as a path; a file that yields no document raises
        // an error.
        if( StringUtility.equals( vFormSource, "J1PATHFILE" ) )
        {
            String vFilePath = getRis( vElemFormCode );
            File vFile = FileUtility.getFile( vFilePath );
            vXmlFormTest = UIXmlUtilities.buildDocumentFromXmlFile( vFile );
            if( vXmlFormTest == null )
            {
                throw new UIG30Exception( "Il file " + vFilePath + "\n" + "non contiene un questionario valido!", "ERRORE" );
            }
        } else
        {
            if( vElemFormCode == null )
            {
                throw new UIG30Exception( "Attenzione codice questionario non definito!", "ERRORE" );
            }
            // Otherwise the form is requested by code through the service and converted to the G30
            // layout. Any parse or conversion failure becomes a UIG30Exception.
            UIXmlService vService = new UIXmlService();
            vService.setTipoMessaggio( "JS" );
            vService.setMessaggio( "FUN" );
            vService.setProgramma( "G30" );
            vService.setFunzione( "CFSER_02" );
            vService.setMetodo( "STR.LET" );
            vService.setTipo1( "RE" );
            vService.setParametro1( "L-" );
            vService.setCodice1( getRis( vElemFormCode ) );
            String vXml = vService.requestXML( MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID(), true );
            try
            {
                vXmlFormTest = DocumentHelper.parseText( vXml );
                // converto l'xml nel formato G30
                GenericXmlToG30Xml vgt = new GenericXmlToG30Xml( vXmlFormTest );
                vXmlFormTest = vgt.getG30Xml();
                vgt.clear(); // lo libero
            } catch( Exception ex )
            {
                throw new UIG30Exception( "Attenzione questionario letto da AS400 non valido!", "ERRORE" );
            }
        }

        vXPath = "/*/Oggetto/Oggetto/Oggetto[@Codice='S_50CF' " + "and Risposte/Risposta/@Ris!='']";
        Element vElementCfgStr = (Element) vForm.selectSingleNode( vXPath );
        Document vXmlCfgTest = null;
        // An answered S_50CF becomes the starting configuration, wrapped by buildXmlResponseCDATA.
        if( vElementCfgStr != null )
        {
            vXmlCfgTest = UIG30Utility.buildXmlResponseCDATA( getRis( vElementCfgStr ) );
        }
        //selezione della sezione da testare
        vXPath = "/*/Oggetto/Oggetto/Oggetto[@Codice='S_10SE']" + "/Risposte/Risposta";
        // The S_10SE answer, trimmed, preselects the section; it stays null when the question has
        // no answer.
        Element vRispSez = (Element) vForm.selectSingleNode( vXPath );
        String vSezCode = null;
        if( vRispSez != null )
        {
            vSezCode = vRispSez.attributeValue( "Ris" ).trim();
        }
        JFrame vParent = null;
        try
        {
            // A parent that is not a JFrame leaves the selector's owner null.
            vParent = (JFrame) this.getParent();
        } catch( Exception e )
        {
        }
        UISectionSelector vSS = new UISectionSelector( vParent, "", "", vXmlFormTest, vSezCode, vXmlCfgTest );
        String vResult = vSS.getResult();
        // A cancelled selector clears the label. A result has its entities turned back into
        // characters for display; for example, &lt;A Ris=&quot;1&quot;/&gt; shows as <A Ris="1"/>.
        if( vResult == null )
        {
            iResp.setText( "" );
        } else
        {
            //conversione delle entita' xml per la visualizzazione
            String vRespTranslated = StringUtility.replaceString( vResult, "&quot;", "\"" );
            vRespTranslated = StringUtility.replaceString( vRespTranslated, "&apos;", "'" );
            vRespTranslated = StringUtility.replaceString( vRespTranslated, "&lt;", "<" );
            vRespTranslated = StringUtility.replaceString( vRespTranslated, "&gt;", ">" );
            iResp.setText( vRespTranslated );
        }
        // The raw selector result, possibly null, becomes the answer of S_50CF, and the panel is
        // refreshed to show it.
        UIQuestionObject vObj = iFormPanel.getQuestionPanel().getSectionObject().getQuestion( "S_50CF" );
        vObj.setResponseAt( null, null, vResult, "", -1 );

        iFormPanel.refresh( 0 );
        iResp.invalidate();
        iResp.repaint();
    }

    private String getRis( Element aQuestion )
    {
        // Returns the Ris of the first Risposte/Risposta child, or an empty string when the
        // question is null or any element on the path is missing.
        String vRis = "";
        try
        {
            vRis = aQuestion.element( "Risposte" ).element( "Risposta" ).attributeValue( "Ris" );
        } catch( Exception ex )
        {
            vRis = "";
        }
        return (vRis);
    }

    public void setResult( String aResult )
    {
        // Stores a copy of the text, or null.
        if( aResult != null )
        {
            iResult = new String( aResult );
        } else
        {
            iResult = null;
        }
    }

    public int getExitMode()
    {
        return iExitMode;
    }

    public void iButtonSetupApply_actionPerformed( ActionEvent e )
    {
        // Runs the OK path with action 10, so a normal exit reports exit mode 10.
        iButtonOK_actionPerformed( e, false, 10, true );
    }

    /**
     * Save. With a setup engine, the answers are rebuilt without closing and stored through the
     * engine when valid. Without an engine, the F6 function must be enabled and the panel's save
     * decides the exit mode: 11 stays open, 10 exits with SAVE, and any other value exits with
     * SAVE only if the configuration was already saved and AZISAV (default YES) is YES.
     */
    public void iButtonSetupSave_actionPerformed( ActionEvent e )
    {
        if( isInSearchRequestedOrErrorState( e ) )
        {
            //esco se siamo in stato di Search Requested o di errore 
            return;
        }
        if( iSetupEngine != null )
        {
            getResponse();
            String vXmlSetup = getResult();
            if( vXmlSetup != null )
            {
                iSetupEngine.saveCfg( vXmlSetup );
            }
        } else
        {
            if( iRuntime.isFunctionEnabled( "F6", true ) )
            {
                int vAction = iFormPanel.functionSavePerformed().getRequiredAction();
                if( vAction == 11 )
                {
                    iExitMode = 100;
                } else
                {
                    if( vAction == 10 )
                    {
                        iExitMode = SAVE;
                        this.setVisible( false );
                    } else
                    { //annulla
                        // Example: a user who cancels the save prompt after an earlier save, with
                        // AZISAV missing, still closes with SAVE.
                        if( iRuntime.isCfgSaved() && ("YES".equals( iRuntime.getSetupValue( "AZISAV", "YES" ) )) ) //salva senza chiedere
                        {
                            iExitMode = SAVE;
                            this.setVisible( false );
                        } else
                        {
                            iExitMode = 100;
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the answers through the engine's LOA20 path with context **. Nothing happens without
     * an engine, during a search request, or when the answers are invalid.
     */
    public void iButtonSetupSaveLOA20_actionPerformed( ActionEvent e )
    {
        if( iSetupEngine == null || isInSearchRequestedOrErrorState( e ) )
        {
            //esco se siamo in stato di Search Requested o di errore 
            return;
        }
        getResponse();
        String vXmlSetup = getResult();
        if( vXmlSetup != null )
        {
            iSetupEngine.saveSetupWithLOA20_SE( "**", vXmlSetup );
        }
    }

    public void setVisible( boolean visible )
    {
        // Hiding also removes the dialog status registered at the end of buildDialog.
        if( !visible )
        {
            removeDialogStatus();
        }
        super.setVisible( visible );
    }

    /**
     * Save-as. With an engine, the save information is taken from the engine or derived from the
     * runtime XML, confirmed in a UIDialogSave, and the answers are saved under it. Without an
     * engine, the F7 function and the panel's save-as decide: 11 stays open and 10 exits with
     * SAVEAS.
     */
    public void iButtonSetupSaveAs_actionPerformed( ActionEvent e )
    {
        if( isInSearchRequestedOrErrorState( e ) )
        {
            //esco se siamo in stato di Search Requested o di errore 
            return;
        }
        if( iSetupEngine != null )
        {
            getResponse();
            String vXmlSetup = getResult();
            if( vXmlSetup != null )
            {
                Oggetto vOggForm = iSetupEngine.getOggForm();
                UISaveInfo vSaveInfo = iSetupEngine.getCurrentSaveInfo();
                if( vSaveInfo == null )
                {
                    vSaveInfo = iSetupEngine.getSaveInfoFromSetup( iRuntime.getXmlAsString() );
                }
                UIDialogSave vDlgSave = new UIDialogSave( this, vSaveInfo );

                vSaveInfo = vDlgSave.getResponse();
                if( vSaveInfo != null )
                {
                    iSetupEngine.saveAs( vXmlSetup, vOggForm, vSaveInfo );
                }
            }
        } else
        {
            if( iRuntime.isFunctionEnabled( "F7", true ) )
            {
                int vAction = iFormPanel.functionSaveAsPerformed().getRequiredAction();
                if( vAction == 11 )
                {
                    iExitMode = 100;
                } else
                {
                    if( vAction == 10 )
                    {
                        iExitMode = SAVEAS;
                        this.setVisible( false );
                    } else
                    { //annulla
                        // A cancelled save-as of an already saved configuration, with AZISAV at
                        // YES, exits with SAVE rather than SAVEAS.
                        if( iRuntime.isCfgSaved() && ("YES".equals( iRuntime.getSetupValue( "AZISAV", "YES" ) )) ) //salva senza chiedere
                        {
                            iExitMode = SAVE;
                            this.setVisible( false );
                        } else
                        {
                            iExitMode = 100;
                        }
                    }
                }
            }
        }
    }

    /**
     * Delete. With an engine, the current configuration is deleted and, on success, a confirmation
     * is shown and the dialog cancels. Without an engine, the F16 function and the panel's delete
     * decide: 10 exits with DELETE, and anything else keeps the dialog open.
     */
    public void iButtonSetupDelete_actionPerformed( ActionEvent e )
    {
        if( isInSearchRequestedOrErrorState( e ) )
        {
            //esco se siamo in stato di Search Requested o di errore 
            return;
        }
        if( iSetupEngine != null )
        {
            Oggetto vOggForm = iSetupEngine.getOggForm();
            Oggetto vOggCfg = iSetupEngine.getOggCfg();
            boolean vDeleted = iSetupEngine.deleteCfg( vOggForm, vOggCfg );
            if( vDeleted )
            {
                LoocupMessage vMessageObj = new LoocupMessage( this, LangManager.getMessage( "LAB.0192" ), "", 65, "INFO" );
                Element vMessaggioEl = vMessageObj.getMessageAsXml();
                // The confirmation is owned by the listener when it is the main frame, and by the
                // application's main frame otherwise.
                MainGuiFrame vParent = (iGuiListener != null && (iGuiListener instanceof MainGuiFrame)) ? (MainGuiFrame) iGuiListener : MainGuiFrame.
                    getFramePrincipale();
                UIMessageShower vShower = new UIMessageShower( vParent );
                vShower.displaySingleMessage( vMessaggioEl );
                iButtonCancel_actionPerformed( e );
            }
        } else
        {
            if( iRuntime.isFunctionEnabled( "F16", true ) )
            {
                int vAction = iFormPanel.functionDeletePerformed();
                if( vAction == 10 )
                {
                    iExitMode = DELETE;
                    this.setVisible( false );
                } else
                { //annulla
                    iExitMode = 100;
                }
            }
        }
    }

    public void iButtonSetupNew_actionPerformed( ActionEvent e )
    {
    }

    /**
     * Returns true only when a search request was pending, clearing that request. Missing
     * mandatory answers mark the questions and clear the result, but return false. Update failures
     * are swallowed and also give false. Without a form panel it clears the result, hides the
     * dialog and returns false.
     */
    private boolean isInSearchRequestedOrErrorState( ActionEvent e )
    {
        boolean aIsEnterPressed = false;
        if( iFormPanel != null )
        {
            if( !iActionEnterEnabled && aIsEnterPressed )
            {
                iActionEnterEnabled = true; //lo riabilito
                return true; //intercetto e ne esco subito
            }
            try
            {
                iFormPanel.updateObjectFieldResponse( false );
                Vector vErrorList = iRuntime.controlMandatoryResponse();
                if( (vErrorList != null) && (vErrorList.size() > 0) )
                {
                    iActionEnterEnabled = false;
                    iFormPanel.setErrorQuestion( vErrorList );
                    iResult = null;
                    if( iIsTestMode )
                    {
                        iResp.setText( "" );
                        iResp.invalidate();
                        iResp.repaint();
                    }
                    return false;
                }
                if( iRuntime.isSearchRequested() )
                {
                    iRuntime.setSearchRequested( false );
                    return true;
                }
                return false;
            } catch( Exception e1 )
            {
            }
        } else
        {
            iResult = null;
            this.setVisible( false );
            return false;
        }
        return false;
    }

    void iButtonSetupManagement_actionPerformed( ActionEvent e )
    {
        // Setup management. Without an engine the dialog just closes. A dialog-managed engine
        // either saves and opens the scheda-based manager or shows its own setup dialog, whose
        // result and exit mode are taken over only when its exit mode is 1. An engine owned by the
        // caller gets exit mode 8 and the dialog hides so that the caller can handle setup.
        if( iSetupEngine == null )
        {
            setVisible( false );
            dispose();
        } else
        {
            if( iIsSetupEngineManagedByDialog )
            {
                if( UIDialogSetupEngine.usaSchedaComeGestoreSetup( iSetupEngine.getOggForm(), iSetupEngine.getOggScp() ) )
                {
                    if( iSetupEngine == null || isInSearchRequestedOrErrorState( e ) )
                    {
                        return;
                    }
                    iButtonSetupSaveLOA20_actionPerformed( e );

                    iSetupEngine.manageSetupWithScheda();
                } else
                {
                    iSetupEngine.showDialogSetup( true );
                    if( iSetupEngine.getExitMode() == 1 )
                    {
                        iResult = iSetupEngine.getResult();
                        iExitMode = iSetupEngine.getExitMode();
                    }
                }
            } else
            {
                iExitMode = 8;
                this.setVisible( false );
            }
        }
    }

    public void iButtonSetupSaveAsDefault_actionPerformed( ActionEvent e )
    {
        // Runs the OK path only; the result check that follows has no further effect.
        iButtonOK_actionPerformed( null );

        if( iResult == null )
        {
            return;
        }
    }

    public void iButtonFormClean_actionPerformed( ActionEvent e )
    {
        // Drops the form reference, clears the engine's form cache and cancels the dialog.
        iXMLForm = null;
        if( iSetupEngine != null )
        {
            iSetupEngine.cleanFormCache();
        }
        iButtonCancel_actionPerformed( e );
    }

    private boolean isDebugMode()
    {
        // True only under DEBUG with *G30DLGDBG set to 1.
        return (MainApplication.DEBUG && "1".equals( UIVariableManager.getVarValue( "*G30DLGDBG" ) ));
    }

    private void printDebugInfo( UIFunInputStructure aFunInput, Document aXMLForm, Document aXMLResp, int aDialogType, int aXMLResponseType, Dimension aInitialDimension, boolean aNumberAsTableFormat )
    {
        XmlUtility.out( "\n\n\n ************ UIG30Dialog.buildDialog: elenco parametri=\n" );
        XmlUtility.out( "aFunInput      = " + ((aFunInput != null) ? aFunInput.toString() : "NULL" ) );
        XmlUtility.out( "aXmlForm       = " + ((aXMLForm != null) ? aXMLForm.asXML() : "NULL" ) );
        XmlUtility.out( "aXMLResp       = " + ((aXMLResp != null) ? aXMLResp.asXML() : "NULL" ) );
        XmlUtility.out( "iFormCode      = " + ((iFormCode != null) ? iFormCode : "NULL" ) );
        // A new RuntimeException is logged only to show the call chain. Sections are then printed
        // joined with |, so {A,B} prints A|B|.
        XmlUtility.out( "Stack Chiamate",  new RuntimeException( "ECCEZIONE GENERATA PER CONOSCERE LO STACK DELLE CHIAMATE" ));
        String vTmp = "";
        if( iSectionCodeArr != null )
        {
            for( int i = 0; i < iSectionCodeArr.length; i++ )
            {
                vTmp += iSectionCodeArr[i] + "|";
            }
        }
        XmlUtility.out( "iSectionCodeArr= " + ((iSectionCodeArr != null) ? vTmp : "NULL" ) );
        XmlUtility.out( "iSetupEngine   = " + ((iSetupEngine != null) ? "NON nullo" : "NULL" ) );
        XmlUtility.out( "************  UIG30Dialog.buildDialog FINE elenco parametri -----\n\n" );
    }

    public void iButtonDisableForm_actionPerformed( ActionEvent e )
    {
        // Toggles the editable flag and enables or disables the whole dialog window to match.
        iIsEditable = !iIsEditable;
        setEnabled( iIsEditable );
        String vText = null;
        if( iIsEditable )
        {
            vText = "disabilita";
        } else
        {
            vText = "abilita";
        }
    }

    //-------------------------------------------------------------------------------------------------
    /**
     * Apre la scheda di debug LOCEXD_DBG.
     */
    //-------------------------------------------------------------------------------------------------
    public void CTRLF9_actionPerformed( ActionEvent e )
    {
        FunctionToGuiEventDecoder vFunDec = new FunctionToGuiEventDecoder( this );
        GenericGuiEvent vEvt = vFunDec.getGuiEvent( "F(EXD;*SCO;) 1(;;) 2(MB;SCP_SCH;LOCEXD_DBG)" );
        // The debug scheda event goes to the listener, or to the current session transaction when
        // there is no listener.
        if( iGuiListener != null )
        {
            iGuiListener.guiActionRequested( vEvt );
        } else
        {
            SessionManager.getInstance().getTransaction().guiActionRequested( vEvt );
        }
    }

    GuiEventListener getGuiListener()
    {
        return (iGuiListener);
    }

    public void actionOK( ActionEvent evt )
    {
        // Shared OK entry used by Enter, auto close and the button path.
        this.iButtonOK_actionPerformed( evt );
    }

    public void onFinishedGuiEvent( GenericGuiEvent finishedEvent, String response )
    {
        //riceve la risposta da eventuali azioni chiamate dalle Callback
        XmlUtility.out( "Evento terminato. Restituito: " + response );
    }

    public ArrayList<CustomActionKeyFunction> getAddedCustomActionList()
    {
        // Custom actions added to this dialog, kept in the inherited list.
        return iAddedCustomActionList;
    }

    @Override
    public synchronized Hashtable<FunctionKeyObject, Boolean> getAddedFixFunctionActivationHash()
    {
        // disabilito tutti i tasti funzione tranne F3, F12 e Invio
        Hashtable<FunctionKeyObject, Boolean> vFunctionMap = new Hashtable<FunctionKeyObject, Boolean>();
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F01_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F02_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F04_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F05_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F06_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F07_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F08_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F09_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F10_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F11_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F13_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F14_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F15_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F16_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F17_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F18_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F19_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F20_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F21_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F22_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F23_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F24_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.CTRL_KEY, "" ), Boolean.FALSE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F03_KEY, LangManager.getMessage( "LAB.0010" ) ), Boolean.TRUE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.F12_KEY, LangManager.getMessage( "LAB.0015" ) ), Boolean.TRUE );
        vFunctionMap.put( new FunctionKeyObject( AbstractModulePanel.ENTER_KEY, "" ), Boolean.TRUE );
        return (vFunctionMap);
    }

    public void functionF12Performed()
    {
        // Cancel through F12. The result is *NONE for a caller waiting on a wait parameter and
        // null otherwise, and then the inherited F12 handling runs.
        iExitMode = CANCEL;
        if( (iSetupEngine != null) && StringUtility.isNotEmpty( iSetupEngine.getWaitParameter() ) )
        {
            iResult = "*NONE";
        } else
        {
            iResult = null;
        }
        super.functionF12Performed();
    }

    public void functionF3Performed()
    {
        // Same cancel result as F12, followed by the inherited F3 handling.
        iExitMode = CANCEL;
        if( (iSetupEngine != null) && StringUtility.isNotEmpty( iSetupEngine.getWaitParameter() ) )
        {
            iResult = "*NONE";
        } else
        {
            iResult = null;
        }
        super.functionF3Performed();
    }

    /**
     * Standalone diagnostic. It logs the screen bounds, calls manageSystemExit with -1, logs the
     * maximum window bounds and exercises a Stack. Six strings are pushed, so peek shows e, the
     * two pops return e and then d, and the final size logged is 4.
     */
    public static void main( String[] arg )
    {
        logScreenResolution();

        SessionManager.getInstance().manageSystemExit( -1 );

        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        java.awt.Rectangle maximumWindowBounds = graphicsEnvironment.getMaximumWindowBounds();
        LogManager.info( UILoocUpRuntime.LOG_CODE, " maximumWindowBounds=" + maximumWindowBounds );
        Stack<String> stack = new Stack<String>();
        stack.push( "0" );
        stack.push( "a" );
        stack.push( "b" );
        stack.push( "c" );
        stack.push( "d" );
        stack.push( "e" );

        LogManager.info( UILoocUpRuntime.LOG_CODE, "The peek is " + stack.peek() );

        LogManager.info( UILoocUpRuntime.LOG_CODE, "The contents of Stack is" + stack );

        LogManager.info( UILoocUpRuntime.LOG_CODE, "The size of an Stack is " + stack.size() );

        LogManager.info( UILoocUpRuntime.LOG_CODE, "The number poped out is " + stack.pop() );

        LogManager.info( UILoocUpRuntime.LOG_CODE, "The number poped out is " + stack.pop() );

        LogManager.info( UILoocUpRuntime.LOG_CODE, "The contents of stack is " + stack );

        LogManager.info( UILoocUpRuntime.LOG_CODE, "The size of an stack is " + stack.size() );
    }

    /**
     * Events raised inside the dialog are forwarded to the listener and dropped when there is
     * none.
     */
    @Override
    public void guiActionRequested( GenericGuiEvent aEvent )
    {
        if( iGuiListener != null )
        {
            iGuiListener.guiActionRequested( aEvent );
        }
    }

    /**
     * Interface callbacks that this dialog does not use.
     */
    @Override
    public void notifyFunctionPreviewText( String aText )
    {
    }

    @Override
    public void onLoad()
    {
    }

    /**
     * Window adapter added by buildDialog that turns a window-manager close into a cancel.
     */
    class UIG30Dialog_WindowAdapter extends WindowAdapter
    {
        UIG30Dialog adaptee;

        UIG30Dialog_WindowAdapter( UIG30Dialog adaptee )
        {
            this.adaptee = adaptee;
        }

        public void windowClosing( WindowEvent e )
        {
            // in chiusura da "X" annullo il risultato
            adaptee.setResult( null );
            adaptee.iExitMode = CANCEL;
            LogManager.error( LogManager.LOGGER.G30, "UIG30Dialog - intercettata chiusura" );

            super.windowClosing( e );
        }
    }

    public void actionEnterRequested( ActionEvent evt )
    {
        // Enter runs the same path as the OK button.
        actionOK( evt );
    }

    public void windowActivated( WindowEvent e )
    {
        // Reactivating the window gives focus back to the form panel.
        if( iFormPanel != null )
        {
            iFormPanel.requestFocus();
        }
    }

    public static void logScreenResolution()
    {
        // Logs the bounds of every configuration of every screen device as x,y widthxheight with
        // double values, e.g. 0.0,0.0 1920.0x1080.0.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        for( GraphicsDevice curGs : gs )
        {
            GraphicsConfiguration[] gc = curGs.getConfigurations();
            for( GraphicsConfiguration curGc : gc )
            {
                Rectangle bounds = curGc.getBounds();
                LogManager.log( LogManager.LOGGER.G30, bounds.getX() + "," + bounds.getY() + " " + bounds.getWidth() + "x" + bounds.getHeight() );
            }
        }
    }
}
