/*
 * Shows a message described by an XML element as a dialog with an HTML text tab, an optional
 * detail tab, an optional object selector and a row of function-key buttons, and reports the
 * user's answer as a result string. The constructor reads the element's attributes and texts, then
 * either answers at once for a batch flow step or builds the window through init, jbInit and
 * addGraphicalComponent, with init ending in show. The J1 KEY Oggetto entries under UIPopup become
 * buttons: a plain Exec is returned as the answer, *F03, *F12 and *ENTER entries retune those
 * keys, and the others go to addButtonList. Answers are recorded through setResult, which keeps
 * the value in iResult, writes it to the element's Result attribute and to the variable named
 * after the message plus _RET. Hiding the dialog without an answer makes setVisible supply one.
 */
package Telbetix.smeui.uicommand.uimessage;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FrameUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UIAbstractAction;
import Telbetix.smeui.uicommand.UILoocUpDialogExtended;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidoc.UIDocHyperLinkListener;
import Telbetix.smeui.uidoc.viewer.UIHtmlDocGenerator;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.CustomActionKeyFunction;
import Telbetix.smeui.uimainmodule.FunctionKeyObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.UIFunctionCompletion;
import Telbetix.smeui.uimainmodule.UIFunctionPreview;
import Telbetix.smeui.uimainmodule.events.ErrorEvent;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiobjectfield.UIObjectSelector;
import Telbetix.smeui.uiobjectfield.UIObjectSelectorPanelExtended;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Possible answers are *AVANTI, *ANNULLA, *EXIT, *ACTIONREQ or the plain Exec text of a pressed
 * button; callers read them through getResult or the Result attribute.
 */
public class UIMessageDialogExtended extends UILoocUpDialogExtended {

  private static final long serialVersionUID = 3597548964385626725L;
  
  /**
   * The owner passed in; it picks the event listener and the parent of the F20 preview, which is
   * opened only for a Frame or a Dialog owner.
   */
  private Window iContainer = null;

  String iXmlFormStruct = null;

  JScrollPane iScrollSecondLevelArea;
  JScrollPane iScrollFirstLevelArea;
  JPanel iFirstLevelPanel = new JPanel();
  JPanel iSecondLevelPanel = new JPanel();
  UIObjectSelectorPanelExtended iSelectorPanel = null;
  Element iMessageElement = null;
  private GuiEventListener iGuiEventListener = null;
  /**
   * True when the triggering event is a flow step; it enables the batch shortcut, the yellow
   * background and the stop-on-error rule in functionENTERPerformed.
   */
  private boolean iIsInFlow = false;
  private GenericGuiEvent iEvent = null;
  JTextPane iFirstLevelArea = new JTextPane();
  JTextPane iSecondLevelArea = new JTextPane();

  String iTipoMessaggio = null;
  /**
   * Exec and Testo taken from the *ENTER, *F03 and *F12 entries; a non-null text also switches off
   * the matching fixed key in getAddedFixFunctionActivationHash.
   */
  String iEnterOverrideFun = null;
  String iF03OverrideFun = null;
  String iF12OverrideFun = null;
  String iEnterOverrideTxt = null;
  String iF03OverrideTxt = null;
  String iF12OverrideTxt = null;
  JTabbedPane iTabbedPane = new JTabbedPane();
  JLabel iResultLabel = new JLabel();
  String iDefaultChoice = null;
  /**boolean : FALSE -> mostro 1° livello
   *          TRUE -> mostro 2° livello  
   */
  boolean iExplodedMessage = false;

  String iFirstText = null;
  String iSecondText = null;
  
  String iTipOgg = null;
  String iParOgg = null;
  String iCodOgg = null;
  
  String iMessageName = null;
  
  /**
   * Returned by getValue.
   */
  protected String iValue = "";

  JPanel iInnerPanel = new JPanel(new BorderLayout());
  private UIMessageUtilities.MESSAGE_GRAVITY iMessageGravity;
  private UIMessageUtilities.MESSAGE_MODE iMessageMode;

  public UIMessageDialogExtended(Frame aFrame, Element aMessageEl, GuiEventListener aGuiEventListener) {
    this(aFrame, aMessageEl, aGuiEventListener, null, null);
  }

  public UIMessageDialogExtended(Frame aFrame, Element aMessageEl, GuiEventListener aGuiEventListener, GenericGuiEvent aEvt) {
    this(aFrame, aMessageEl, aGuiEventListener, aEvt, null);
  }

  public UIMessageDialogExtended(Frame aFrame, Element aMessageEl, GuiEventListener aGuiEventListener, GenericGuiEvent aEvt, String aTitle) {
    super(aFrame, true);

    iMessageElement = aMessageEl;
    iEvent = aEvt;
    // With no event the dialog is never in a flow, so later iEvent.getFlow() calls are guarded by
    // this flag.
    iIsInFlow = iEvent == null ? false : iEvent.isFlowStep();

    if (iMessageElement != null) {
      iDefaultChoice = iMessageElement.attributeValue("Default");
      if (MainApplication.DEBUG)
        LogManager.logSYSOUT(iMessageElement.asXML());
      iTipoMessaggio = iMessageElement.attributeValue("Tipo");
      iMessageName = iMessageElement.attributeValue("Name");
      iMessageGravity = UIMessageUtilities.getMessageGravity(iMessageElement, true);
      iMessageMode = UIMessageUtilities.getMessageMode(iMessageElement, false);

      // Default texts for a confirmation; non-null texts later disable the fixed F3 and Enter
      // keys, and init registers its own Enter and F3 actions instead.
      if ("CONF".equalsIgnoreCase(iTipoMessaggio)) {
        iF03OverrideTxt = "Annulla";
        iEnterOverrideTxt = "OK";
      }
      
      // The array has two entries when the element exists: the HTML first-level text and the
      // detail text.
      String[] vTextArr = getTextToShow(aMessageEl);
      if (vTextArr != null && vTextArr.length > 0) {
        iFirstText = vTextArr[0];
        if (vTextArr.length > 1)
          iSecondText = vTextArr[1];
      }
    }
    // A batch flow step answers with the Exec of the button whose Codice equals the Default
    // attribute and returns before any component, listener or window is built, so init and onLoad
    // never run here.
    if (iIsInFlow == true && iEvent.getFlow().isBatchFlow()) {
      String vDefaultConfig = "/*/UIPopup/Oggetto[@Tipo='J1' and @Parametro='KEY' and @Codice='" + iDefaultChoice + "']"; 
      Node vDefaultNode = iMessageElement.selectSingleNode(vDefaultConfig);
      if (vDefaultNode != null && vDefaultNode instanceof Element) {
        String vExec = ((Element)vDefaultNode).attributeValue("Exec");
        if (vExec != null) {
          setResult(vExec);
        }
      }
      
      return;
    }
    
    iFirstLevelArea.setContentType("text/html");
    iFirstLevelArea.setEditable(false);

    Color vBackColor = new JPanel().getBackground();
    iFirstLevelArea.setBackground(vBackColor);
    // The length counts HTML markup; the table wrapper from getTextToShow is already longer than
    // 60 characters, so wrapped plain Testo always gets the 16-point font.
    if (iFirstText != null && iFirstText.length() > 60)
      iFirstLevelArea.setFont(new Font("Serif", Font.PLAIN, 16));
    else
      iFirstLevelArea.setFont(new Font("Serif", Font.PLAIN, 20));
    iFirstLevelArea.setBorder(BorderFactory.createEmptyBorder());
    iFirstLevelArea.addHyperlinkListener(new UIDocHyperLinkListener(null));

    iSecondLevelArea.setContentType("text/html");
    iSecondLevelArea.setEditable(false);
    iSecondLevelArea.setBackground(vBackColor);
    iSecondLevelArea.setBorder(BorderFactory.createEmptyBorder());
    iSecondLevelArea.addHyperlinkListener(new UIDocHyperLinkListener(null));

    // An explicit title wins; otherwise the message type chooses a localized title, and an unknown
    // type is shown after a generic label.
    if (StringUtility.isEmpty(aTitle)) {
      if ("CONF".equals(iTipoMessaggio.trim())) {
        this.setTitle(LangManager.getMessage("MSG.0083"));
      } else if ("INFO".equals(iTipoMessaggio.trim())) {
        this.setTitle(LangManager.getMessage("MSG.0086"));
      } else if ("QUEST".equals(iTipoMessaggio.trim())) {
        this.setTitle(LangManager.getMessage("MSG.0077"));
      } else if ("TPCO".equals(iTipoMessaggio.trim())) {
        this.setTitle(LangManager.getMessage("MSG.0393"));
      } else {
        this.setTitle(LangManager.getMessage("LAB.0224") + ": " + iTipoMessaggio);
      }
    } else {
      this.setTitle(aTitle);
    }

    this.iContainer = aFrame;
    // A selector owner forwards its parent's listener; with neither, the focused main frame
    // receives forwarded actions.
    if (iContainer instanceof UIObjectSelector) {
      iGuiEventListener = ((UIObjectSelector) iContainer).getParentGuiEventListener();
    } else {
      iGuiEventListener = aGuiEventListener;
    }
    if (iGuiEventListener == null) {
      iGuiEventListener = MainGuiFrame.getFocusedGuiFrame();
    }

    // init ends by calling show, so onLoad runs only after show has returned.
    init();

    onLoad();
  }
  
  /**
   * Builds the first text from Testo and the second from TestoCompleto; on a null element it
   * returns an empty array and the constructor leaves both texts null.
   */
  private String[] getTextToShow(Element aMessageEl) {
    ArrayList<String> vRetTextList = new ArrayList<String>();
    if (aMessageEl != null) {
      String vTestoAttr = aMessageEl.attributeValue("Testo", "");

      String vFirstLevelText = "";
      // Function syntax in Testo is read as a document request and converted to HTML; any other
      // text is centered in a table.
      if (UIFunctionDecoder.isValidSyntaxFormat(vTestoAttr)) {
        String vFirstXmDoc = UIXmlProvider.readXml(new UIFunctionDecoder(vTestoAttr).getFunInput());
        vTestoAttr = getHtmlText(vFirstXmDoc); 
        vFirstLevelText = vTestoAttr; 
      } else {
        // The replace turns the two characters backslash and n into a line break, so Testo
        // "Line1\nLine2" shows as two lines.
        vFirstLevelText = "<table width=\"100%\" height=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n" + 
        "  <tr>\r\n" + 
        "    <td align=\"center\" valign=\"middle\">\r\n" + 
        "    <font size=\"16\" face=\"Arial, Helvetica, sans-serif\" color=\"#000000\"><br></font>\r\n" + 
        "    </td>\r\n" + 
        "  </tr>\r\n" + 
        "  <tr>\r\n" + 
        "    <td align=\"center\" valign=\"middle\">\r\n" + 
        "    <font size=\"14\" face=\"Arial, Helvetica, sans-serif\" color=\"#000000\">"  + StringUtility.replace(vTestoAttr, "\\n", "<br>") + "</font>\r\n" + 
        "    </td>\r\n" + 
        "  </tr>\r\n" + 
        "</table>"; 
      };
      vRetTextList.add(vFirstLevelText);

      // A missing TestoCompleto gives an empty second text, which hides the detail tab and the F22
      // key.
      String vTestoCompletoAttr = aMessageEl.attributeValue("TestoCompleto", "");
      String vSecondLevelText = vTestoCompletoAttr;
      vSecondLevelText = StringUtility.replace(vTestoCompletoAttr, "\\n", "<br>");
      vRetTextList.add(vSecondLevelText);

    }
    return vRetTextList.toArray(new String[vRetTextList.size()]);
  }

  /**
   * Returns the input unchanged when it does not parse as XML; otherwise uses the Contenuto data
   * directly if it already looks like HTML, else renders the whole document through
   * UIHtmlDocGenerator.
   */
  private String getHtmlText(String aXmlDoc) {
    String vRetText = null;
    Document vTextDoc = UIXmlUtilities.buildDocumentFromXmlString(aXmlDoc);
    if (vTextDoc != null) {
      MainGuiFrame vFrame = null;
      // The generator needs a main frame: the owner when it is one, else the principal frame.
      if (getOwner() instanceof MainGuiFrame) {
        vFrame = (MainGuiFrame) getOwner();
      } else {
        vFrame = MainGuiFrame.getFramePrincipale();
      }

      Element vContentEl = (Element) (vTextDoc.selectSingleNode("//Contenuto"));
      if (vContentEl != null && (String) vContentEl.getData() != null) {
        String vText = (String) vContentEl.getData();
        if (UIHtmlDocGenerator.isHtmlCandidate(vText)) {
          vRetText = vText;
        } else {
          UIHtmlDocGenerator vEngine = new UIHtmlDocGenerator(vFrame, vTextDoc);
          vEngine.run();
          vRetText = vEngine.getTextInHTMLComplete();
        }
      } else {
        UIHtmlDocGenerator vEngine = new UIHtmlDocGenerator(vFrame, vTextDoc);
        vEngine.run();
        vRetText = vEngine.getTextInHTMLComplete();
      }
    } else {
      vRetText = aXmlDoc;
    }
    return vRetText;
  }

  private void init() {
    
    // For a confirmation Enter and F3 are bound with the texts "OK" and "Annulla" set in the
    // constructor; a later *ENTER or *F03 entry with Testo registers the key again.
    if ("CONF".equalsIgnoreCase(iTipoMessaggio)) {
      KeyStroke vEnterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
      FunctionKeyObject vEnterFunKey = new FunctionKeyObject(vEnterStroke, iEnterOverrideTxt); 
      UIAbstractAction vEnterAction = new UIAbstractAction(getModulePanel()) {
        private static final long serialVersionUID = 1L;

        public void performLoocupAction() {
          functionENTERPerformed();
        }
      };
      addCustomAction(vEnterStroke, vEnterFunKey, vEnterAction);

      KeyStroke vF3Stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false);
      FunctionKeyObject vF3FunKey = new FunctionKeyObject(vF3Stroke, iF03OverrideTxt); 
      UIAbstractAction vF3Action = new UIAbstractAction(getModulePanel()) {
        private static final long serialVersionUID = 1L;

        public void performLoocupAction() {
          functionF3Performed();
        }
      };
      addCustomAction(vF3Stroke, vF3FunKey, vF3Action);
      
    }
    
    // Keyboard focus goes to the selector's code field when there is a selector, otherwise to the
    // bottom panel; closing the window is handled as F3.
    addWindowListener(new WindowListener() {
      public void windowOpened(WindowEvent e) {
        if (iSelectorPanel != null) {
          iSelectorPanel.getCodiceTextField().requestFocus();
        }
      }
      public void windowIconified(WindowEvent e) {
      }
      public void windowDeiconified(WindowEvent e) {

        if (iSelectorPanel != null) {
          iSelectorPanel.getCodiceTextField().requestFocus();
        }else if (iBottomPanel != null) {
        	  iBottomPanel.requestFocus();
          }
      }
      public void windowDeactivated(WindowEvent e) {
      }
      public void windowClosing(WindowEvent e) {
        functionF3Performed();
      }
      public void windowClosed(WindowEvent e) {
      }
      public void windowActivated(WindowEvent e) {

        if (iSelectorPanel != null) {
          iSelectorPanel.getCodiceTextField().requestFocus();
        }else if (iBottomPanel != null) {
        	iBottomPanel.requestFocus();
        }
      }
    });

    String vXml = iMessageElement.asXML();
    Document vSetupDoc = null;
    try {
      vSetupDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml, true);
    } catch (Exception exc) {
      LogManager.error(exc);
    }
    if (vSetupDoc != null) {
      // *F03, *F12 and *ENTER entries are kept only when their Exec or Testo is non-empty; every
      // other J1 KEY code is kept as is.
      String vXPath = "/*/UIPopup/Oggetto[@Tipo='J1' and @Parametro='KEY' and ((@Codice!='*F03' and @Codice!='*F12' and @Codice!='*ENTER') or @Exec!='' or @Testo!='')]";
      List vBtnList = vSetupDoc.selectNodes(vXPath);
      ArrayList vCleanedBtnList = new ArrayList();
      for (Iterator iterator = vBtnList.iterator(); iterator.hasNext();) {
        Node vNode = (Node) iterator.next();
        if (vNode instanceof Element) {
          Element vEl = (Element) vNode;
          String vElCod = vEl.attributeValue("Codice");
          String vElTxt = vEl.attributeValue("Testo");
          String vExec = vEl.attributeValue("Exec");
          
          // The three special codes record their Exec and Testo as overrides used by the F3, F12
          // and Enter handlers and by the fixed-key table.
          if (vElCod != null) {
            if ("*F03".equalsIgnoreCase(vElCod)) {
              if (vExec != null)
                iF03OverrideFun = vExec;
              if (vElTxt != null) {
                iF03OverrideTxt = vElTxt;
              }
            }else if ("*F12".equalsIgnoreCase(vElCod)) {
              if (vExec != null)
                iF12OverrideFun = vExec;
              if (vElTxt != null) {
                iF12OverrideTxt = vElTxt;
              }
            }else if ("*ENTER".equalsIgnoreCase(vElCod)) {
                if (vExec != null)
                  iEnterOverrideFun = vExec;
                if (vElTxt != null) {
                  iEnterOverrideTxt = vElTxt;
                }
              }
          }
          
          if (vElTxt != null) {
            if ("*F03".equalsIgnoreCase(vElCod)) {
              if (vExec != null)
                iF03OverrideTxt = vElTxt;
            }else if ("*F12".equalsIgnoreCase(vElCod)) {
              if (vExec != null)
                iF12OverrideTxt = vElTxt;
            }else if ("*ENTER".equalsIgnoreCase(vElCod)) {
                if (vExec != null)
                  iEnterOverrideTxt = vElTxt;
              }
          }

          // A plain Exec becomes a button whose press sets that Exec as the answer and closes the
          // dialog, using the key stroke given by the entry itself.
          if (vExec != null && !UIFunctionDecoder.isValidSyntaxFormat(vExec)) {
            // Predispongo bottone che NON esegue funzioni di interfaccia
            
            // Button with function key
            KeyStroke vStroke = AbstractModulePanel.getKeyStroke(vEl);
            addCustomAction(vStroke, 
                            new FunctionKeyObject(vStroke, vElTxt, vEl), // Legame al Bottone e al layout
                            new UIMessageDialog_iButtonControlla_CustomAction_actionAdapter(this, vExec));
          } else {
            // Predispongo bottone editabile che inizializza partendo da 'Testo'
            if ("*F03".equalsIgnoreCase(vElCod)) {
              KeyStroke vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false);
              FunctionKeyObject vFunKey = new FunctionKeyObject(vStroke, iF03OverrideTxt);
              UIAbstractAction vAction = new UIAbstractAction(getModulePanel()) {                    
                private static final long serialVersionUID = 1L;

                public void performLoocupAction() {
                  functionF3Performed();
                }
              };
              addCustomAction(vStroke, vFunKey, vAction);
            }else if ("*F12".equalsIgnoreCase(vElCod)) {
                KeyStroke vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false);
                FunctionKeyObject vFunKey = new FunctionKeyObject(vStroke, iF12OverrideTxt);
                UIAbstractAction vAction = new UIAbstractAction(getModulePanel()) {                    
                  private static final long serialVersionUID = 1L;

                  public void performLoocupAction() {
                    functionF12Performed();
                  }
                };
                addCustomAction(vStroke, vFunKey, vAction);
              }else if ("*ENTER".equalsIgnoreCase(vElCod)) {
                  KeyStroke vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
                  FunctionKeyObject vFunKey = new FunctionKeyObject(vStroke, iEnterOverrideTxt);
                  UIAbstractAction vAction = new UIAbstractAction(getModulePanel()) {                    
                    private static final long serialVersionUID = 1L;

                    public void performLoocupAction() {
                      functionENTERPerformed();
                    }
                  };
                  addCustomAction(vStroke, vFunKey, vAction);
                }else {
              // Entries with no Exec or a function Exec, other than the special codes, are handed
              // to addButtonList with the chosen listener.
              vCleanedBtnList.add(vNode);
            }
          }
        }
      }

      addButtonList(vCleanedBtnList, iGuiEventListener);

      iTipOgg = iMessageElement.attributeValue("Tip");
      iParOgg = iMessageElement.attributeValue("Par");
      iCodOgg = iMessageElement.attributeValue("Cod");
      // The object selector is created only when Tip, Par and Cod are all present.
      if (iMessageElement != null && iTipOgg != null &&
          iParOgg != null && iCodOgg != null) {
        iSelectorPanel =
            UIObjectSelectorPanelExtended.preparePanel(iMessageName, iTipOgg, iParOgg, iCodOgg, false, 2, this, null, 1, false, this);
      }
      
      // F20 opens the function preview, which needs the event's input structure, so it exists only
      // with an event.
      if (iEvent != null) {
        KeyStroke vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F20, 0, false);
        FunctionKeyObject vFunKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0374")); 
        addCustomAction(vStroke, 
                        vFunKey, 
                        new UIMessageDialog_iButtonControlla_F20_actionAdapter(this));
      }
      
      KeyStroke vF21Stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F21, 0, false);
      FunctionKeyObject vF21FunKey = new FunctionKeyObject(vF21Stroke, LangManager.getMessage("LAB.0373")); 
      addCustomAction(vF21Stroke, 
                      vF21FunKey, 
                      new UIMessageDialog_iButtonControlla_F21_actionAdapter(this));
      
      // Same condition that adds the detail tab, so F22 always has tab 1 to switch to.
      if (iSecondText != null && !"".equalsIgnoreCase(iSecondText.trim())) {
        KeyStroke vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F22, 0, false);
        FunctionKeyObject vFunKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0224")); 
        addCustomAction(vStroke, 
                        vFunKey, 
                        new UIMessageDialog_iButtonControlla_F22_actionAdapter(this));
      }

    }

    try {
      // A failure while building components is logged and the dialog is still shown.
      jbInit();
    }
    catch (Exception e) {
      LogManager.error(e);
    }

    show();
  }

  private void jbInit() throws Exception {
    iFirstLevelArea.setText(iFirstText);
    iFirstLevelArea.setBorder(BorderFactory.createEmptyBorder());

    iSecondLevelArea.setText(iSecondText);

    iScrollFirstLevelArea = new JScrollPane(iFirstLevelArea);
    iScrollSecondLevelArea = new JScrollPane(iSecondLevelArea);
    iScrollFirstLevelArea.setBorder(BorderFactory.createEmptyBorder());
    // Preferred sizes for the text areas; the window size itself is set in addGraphicalComponent.
    iScrollFirstLevelArea.setPreferredSize(new Dimension(450, 200));
    iScrollSecondLevelArea.setPreferredSize(new Dimension(470, 200));

    iSecondLevelPanel.setToolTipText(LangManager.getMessage("MSG.0079"));

    addGraphicalComponent();
  }

  void addGraphicalComponent() {

    getCenterPanel().setLayout(new BorderLayout());

    JPanel vFirstLevelPanel = new JPanel(new BorderLayout());
    JPanel vSecondLevelPanel = new JPanel(new GridBagLayout());


    // The yellow background marks a dialog raised by a flow step.
    if (iIsInFlow) {
      getCenterPanel().setBackground(Color.yellow);
    }
    vFirstLevelPanel.add(iScrollFirstLevelArea, BorderLayout.CENTER);
    vSecondLevelPanel.add(iScrollSecondLevelArea, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        11, 11, new Insets(5, 5, 5, 5),
        0, 0));
    
    iTabbedPane.add(LangManager.getMessage("LAB.0371"), vFirstLevelPanel);
    // Tab 0 always holds the first text; tab 1 appears only with a non-blank second text.
    if (iSecondText != null && !"".equalsIgnoreCase(iSecondText.trim()))
      iTabbedPane.add(LangManager.getMessage("LAB.0372"), iScrollSecondLevelArea);

    iInnerPanel.add(iTabbedPane, BorderLayout.CENTER);

    if (iSelectorPanel != null) {
      iInnerPanel.add(iSelectorPanel, BorderLayout.SOUTH);
    }

    JPanel vLogoPanel = new JPanel();
    vLogoPanel.setLayout(new BorderLayout());

    JLabel vLogoLabel = new JLabel(new ImageIcon(W_ICON));
    vLogoPanel.add(vLogoLabel);
    getCenterPanel().add(vLogoPanel, BorderLayout.WEST);

    getCenterPanel().add(iInnerPanel, BorderLayout.CENTER);

    // AGGIUNGO GLI AREA DI TESTO
    iScrollFirstLevelArea.getViewport().add(iFirstLevelArea);
    iScrollSecondLevelArea.getViewport().add(iSecondLevelArea);

    // SETTING DIMENSION
    Dimension vDim = Toolkit.getDefaultToolkit().getScreenSize();
    // Half the screen width and a quarter of its height, with floors of 500 and 350; a 1920 by
    // 1080 screen gives 960 by 350, since 1080/4 is 270.
    int vMinW = Math.max((int)vDim.getWidth()/2,500);
    int vMinH = Math.max((int)vDim.getHeight()/4,350);

    setSize(new Dimension(vMinW, vMinH));
    FrameUtilities.centraFinestra(this);

  }

  /**
   * Takes the scroll panes, result label and selector off the center panel and empties both
   * viewports.
   */
  void removeGraphicalComponent() {
    getCenterPanel().remove(iScrollFirstLevelArea);
    getCenterPanel().remove(iScrollSecondLevelArea);
    getCenterPanel().remove(iResultLabel);
    if (iSelectorPanel != null) {
      getCenterPanel().remove(iSelectorPanel);
    }

    iScrollFirstLevelArea.getViewport().removeAll();
    iScrollSecondLevelArea.getViewport().removeAll();

  }

  public String getResult() {
    return iResult;
  }

  public String getValue() {
    return iValue;
  }


  /**
   * Shared by all instances so that each new dialog opens offset from the previous one.
   */
  static int LAST_X = -1;
  static int LAST_Y = -1;
  static int LAST_X_START = -1;
  static int LAST_Y_START = -1;
  /**
   * Pixel offset added per dialog in the cascade.
   */
  static int STEP = 10;

  public void show() {
    // Mode HH answers as F12 and batch mode answers as Enter, both without displaying the dialog.
    if (UIMessageUtilities.MESSAGE_MODE.HH.equals(iMessageMode)) {
      functionF12Performed();
    }else {
      if (MainGuiFrame.isBatchMode(iEvent == null ? null : iEvent.getFunInputStructure())) {
        functionENTERPerformed();
      } else {
        int vX = this.getX();
        int vY = this.getY();

        // A dialog first placed at x 300 starts the cascade; later ones open at 310, 320 and so on
        // up to 410, and the next one, seeing 410 > 300 + 100, restarts from its own position.
        if (LAST_X > LAST_X_START + 10*STEP) {
          LAST_X = -1;
          LAST_Y = -1;
        }

        // A stored coordinate of 0 or less counts as no cascade, so the dialog keeps its own
        // position and records it as the new start.
        if (LAST_X > 0) {
          vX = LAST_X + STEP;
        }else {
          LAST_X_START = vX;
        }
        LAST_X = vX;

        if (LAST_Y > 0) {
          vY = LAST_Y + STEP;
        }else {
          LAST_Y_START = vY;
        }
        LAST_Y = vY;

        this.setLocation(vX, vY);

        super.show();
      }
    }
  }

  public static void main(String[] arg) {
    JFrame frame = new JFrame();
    UIMessageDialogExtended vdlg = new UIMessageDialogExtended(frame, null, null);
    vdlg.setSize(500, 200);
    vdlg.setVisible(true);
    
  }

  public void actionOK(ActionEvent evt) {
    functionENTERPerformed();
  }

  /**
   * Without an F12 Exec the answer is *AVANTI for INFO and *ANNULLA otherwise; with one, the Exec
   * is written and then replaced, so Result and the _RET variable end as *ACTIONREQ.
   */
  public void actionAnnulla(ActionEvent evt) {
    if (iF12OverrideFun == null) {
      if ("INFO".equalsIgnoreCase(iTipoMessaggio)) {
        setResult("*AVANTI");
      }else {
        setResult("*ANNULLA");
      }
    }else {
      setResult(iF12OverrideFun);
      setResult("*ACTIONREQ");
    }
    setVisible(false);
  }

  /**
   * Same defaults as actionAnnulla, but an F12 Exec is kept as the answer.
   */
  public void functionF12Performed() {
    if (iF12OverrideFun == null) {
      if ("INFO".equalsIgnoreCase(iTipoMessaggio)) {
        setResult("*AVANTI");
      }else {
        setResult("*ANNULLA");
      }
    }else {
      setResult(iF12OverrideFun);
    }
    setVisible(false);
  }

  /**
   * Without an F3 Exec the answer is *AVANTI for INFO and *EXIT otherwise.
   */
  public void functionF3Performed() {
    if (iF03OverrideFun == null) {
      if ("INFO".equalsIgnoreCase(iTipoMessaggio)) {
        setResult("*AVANTI");
      }else {
        setResult("*EXIT");
      }
    }else {
      setResult(iF03OverrideFun);
    }
    setVisible(false);
  }

  public void functionF6Performed() {
    selectObject();
  }

  /**
   * After an object is chosen, saveSelectedValue reads the code from iSelectorPanel, not from the
   * returned object.
   */
  public void selectObject() {
    Oggetto vOgg =
        UIFunctionCompletion.chiediOggetto(null, LangManager.getMessage("LAB.375"), iTipOgg, iParOgg, iCodOgg, false, 1, this, null, 1, false,
            this);
    if (vOgg != null)
      saveSelectedValue();
  }

  public void functionF20Performed() {
    if (iEvent != null) {
      UIFunInputStructure vStruct = iEvent.getFunInputStructure();
      if (iContainer instanceof Frame)
        new UIFunctionPreview((Frame)iContainer, this, "","","","","",vStruct, true);
      else if (iContainer instanceof Dialog)
        new UIFunctionPreview((Dialog)iContainer, this, "","","","","",vStruct, true);
    }
  }
    
  /**
   * Goes through this dialog's guiActionRequested, so the selection is saved and the dialog closes
   * before the fixed function request is forwarded.
   */
  public void functionF21Performed() {
    String vExec = "F(EXD;*SCO;)2(MB;SCP_SCH;MSG)G(NFI)";    
    FunctionToGuiEventDecoder vFunDec = new FunctionToGuiEventDecoder(this);
    GenericGuiEvent vEvt = vFunDec.getGuiEvent(vExec);
    guiActionRequested(vEvt);
  }

  /**
   * Switches between the first and detail tabs; iExplodedMessage tracks which one F22 last
   * selected.
   */
  public void functionF22Performed() {
    if (iExplodedMessage) {
      iTabbedPane.setSelectedIndex(0);
    }else {
      iTabbedPane.setSelectedIndex(1);
    }
    iExplodedMessage = iExplodedMessage ? false : true;
  }

  /**
   * Only logs the names of the focused component and window, and only in debug mode.
   */
  public void functionF23Performed() {
      Component compFocusOwner =
        KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      String vCompName = null;
      if (compFocusOwner != null) {
        vCompName = compFocusOwner.getName();
      }
      if (MainApplication.DEBUG) LogManager.logSYSOUT("Component " + vCompName);
      Window windowFocusOwner =
        KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
      String vWindowName = null;
      if (windowFocusOwner != null) {
        vWindowName = windowFocusOwner.getName();
      }
      if (MainApplication.DEBUG) LogManager.logSYSOUT("Window " + vWindowName);
	}
  

  public void functionENTERPerformed() { // AZIONE OK!!!
    // While the selector is in its search-requested state, Enter moves focus onward and leaves the
    // dialog open.
    if (iSelectorPanel != null && iSelectorPanel.isInSearchRequestedState()) {
      if (iSelectorPanel.isInSearchRequestedState()) {
        iSelectorPanel.transferFocus();
      }
    }else {
      // Without an Enter Exec the answer is *AVANTI, but a failed selection check returns early
      // and keeps the dialog open.
      if (iEnterOverrideFun == null) {
        setResult("*AVANTI");
        if (saveSelectedValue() == false) {
          return;
        }
      } else if (!UIFunctionDecoder.isValidSyntaxFormat(iEnterOverrideFun)) {
        // An Exec that is not a function is the answer itself, as for its button and F3/F12.
        setResult(iEnterOverrideFun);
      } else {
        // A function Exec is decoded and forwarded; if decoding gives null, no answer is set and
        // setVisible falls back to the F3 Exec or actionAnnulla.
        FunctionToGuiEventDecoder vEvtDec = new FunctionToGuiEventDecoder(iGuiEventListener);
        GenericGuiEvent vGuiEvent = vEvtDec.getGuiEvent(iEnterOverrideFun);
        if (vGuiEvent != null) {
          iGuiEventListener.guiActionRequested(vGuiEvent);
          setResult("*ACTIONREQ");
        }
      }
      // In a stop-on-error flow an ERROR message always answers *ANNULLA, whatever was chosen.
      if (iIsInFlow && iEvent.getFlow().isStopOnError() && UIMessageUtilities.MESSAGE_GRAVITY.ERROR == iMessageGravity) {
        setResult("*ANNULLA");
      }
      setVisible(false);
    }
  }

  /**
   * Scrive sull'elemento Xml il valore selezionato
   */
  private boolean saveSelectedValue() {
    // With no selector there is nothing to check and the result is true.
    boolean vResult = true;
    if (iSelectorPanel != null) {

      Oggetto vSelOgg = iSelectorPanel.getSelectedObject();

      // A mandatory selector with an empty code, or an invalid response, shows an error on the
      // selector and returns false.
      if (iSelectorPanel.isMandatoryValue() && StringUtility.isEmptyString(vSelOgg.getCodice())) {
        iSelectorPanel.seterror("SELEZIONE OBBLIGATORIA");
        vResult = false;
      }else if (iSelectorPanel.hasValidResponse()==false) {
        iSelectorPanel.seterror("SELEZIONE SBAGLIATA");
          vResult = false;
      }else {
        String vSelValue = vSelOgg.getCodice();
        if (vSelValue == null) {
          vSelValue = "";
        }
        if (iMessageElement != null) {
          iMessageElement.addAttribute("Value", vSelValue);
        }
        iResultLabel.setText(" Valore= " + vSelValue);

        iResultLabel.revalidate();
        
        // A message named "ASK" stores the chosen code in variable ASK_VAL; a null code is stored
        // as an empty string.
        if (iMessageName != null) {
          UIVariableManager.setVarValue(iMessageName + "_VAL", vSelValue);
        }
      }
    }
    return vResult;
  }

   /**
    * Used by plain Exec buttons: the Exec text itself is the answer.
    */
   public void performCustomResult(String aValue) {
    setResult(aValue);
    setVisible(false);
  }

  /**
   * Hiding here lets setVisible supply a default answer if none is set.
   */
  public void onFinishedGuiEvent(GenericGuiEvent finishedEvent, String response) {
    setVisible(false);
  }

  public ArrayList<CustomActionKeyFunction> getAddedCustomActionList() {
    return iAddedCustomActionList;
  }

  /**
   * Fixed key table for the button bar: F3 is on unless the type is INFO or F3 has a text
   * override, F12 also needs the type not to be CONF, and Enter is on only without an Enter text;
   * a QUEST message with no overrides turns on F3, F12 and Enter, while every other key is off.
   */
  public Hashtable<FunctionKeyObject, Boolean> getAddedFixFunctionActivationHash() {
    if (MainApplication.DEBUG) LogManager.logSYSOUT("Costruzione bottoniera per Messaggio " + iTipoMessaggio);
    Boolean vF3Activation = 
      !"INFO".equalsIgnoreCase(iTipoMessaggio) && iF03OverrideTxt == null ? 
        Boolean.TRUE : Boolean.FALSE;
    if (MainApplication.DEBUG) LogManager.logSYSOUT("F3= " + vF3Activation);

    Boolean vF12Activation = 
      !"INFO".equalsIgnoreCase(iTipoMessaggio) && !"CONF".equalsIgnoreCase(iTipoMessaggio) && iF12OverrideTxt == null ? 
        Boolean.TRUE : Boolean.FALSE;
    if (MainApplication.DEBUG) LogManager.logSYSOUT("F12= " + vF12Activation);

    Hashtable<FunctionKeyObject, Boolean> vFunctionMap = new Hashtable<FunctionKeyObject, Boolean>();
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F01_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F02_KEY, ""), Boolean.FALSE);
    String vF03Text = iF03OverrideTxt != null ? iF03OverrideTxt : LangManager.getMessage("LAB.0010");
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F03_KEY, vF03Text), vF3Activation);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F04_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F05_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F06_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F07_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F08_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F09_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F10_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F11_KEY, ""), Boolean.FALSE);
    String vF12Text = iF12OverrideTxt != null ? iF12OverrideTxt : LangManager.getMessage("LAB.0015");
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F12_KEY, vF12Text), vF12Activation);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F13_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F14_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F15_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F16_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F17_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F18_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F19_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F20_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F21_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F22_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F23_KEY, ""), Boolean.FALSE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F24_KEY, ""), Boolean.FALSE);
    String vEnterText = iEnterOverrideTxt != null ? iEnterOverrideTxt : "";
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.ENTER_KEY, vEnterText), iEnterOverrideTxt != null ? Boolean.FALSE : Boolean.TRUE);
    vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.CTRL_KEY, ""), Boolean.FALSE);
    
    return vFunctionMap;
  }
  
  /**
   * For a message named "ASK" the answer also goes to variable ASK_RET; a null answer leaves the
   * Result attribute as it was.
   */
  private void setResult(String aValue) {
    iResult = aValue;    
    if (iMessageElement != null && aValue != null) {
      iMessageElement.addAttribute("Result", aValue);
      }
    if (iMessageName != null) {
      UIVariableManager.setVarValue(iMessageName + "_RET", iResult);
    }
  }

  public void setVisible(boolean aVisible) {
    // Hiding without an answer uses a non-empty F3 Exec, otherwise actionAnnulla, which sets the
    // answer and calls setVisible(false) again before this call hides the window too.
    if (aVisible == false && getResult() == null) {
      if (!StringUtility.isEmptyString(iF03OverrideFun))  {
        setResult(iF03OverrideFun);
      }else {
        actionAnnulla(null);
      }
    }
    
    super.setVisible(aVisible);
    
  }

  /**
   * Binds a key to functionF20Performed on the given dialog.
   */
  class UIMessageDialog_iButtonControlla_F20_actionAdapter extends UIAbstractAction {
      private static final long serialVersionUID = 1L;

    UIMessageDialogExtended iDialog = null;

    public UIMessageDialog_iButtonControlla_F20_actionAdapter(UIMessageDialogExtended
        aDialog) {
      super(aDialog.getModulePanel());
      iDialog = aDialog;
    }

    public void performLoocupAction() {
      iDialog.functionF20Performed();

    }
  }

  /**
   * Binds a key to functionF6Performed on the given dialog.
   */
  class UIMessageDialog_iButtonControlla_F06_actionAdapter extends UIAbstractAction {
      private static final long serialVersionUID = 1L;

    UIMessageDialogExtended iDialog = null;

    public UIMessageDialog_iButtonControlla_F06_actionAdapter(UIMessageDialogExtended
        aDialog) {
      super(aDialog.getModulePanel());
      iDialog = aDialog;
    }

    public void performLoocupAction() {
      iDialog.functionF6Performed();

    }
  }

  /**
   * Binds a key to functionF21Performed on the given dialog.
   */
  class UIMessageDialog_iButtonControlla_F21_actionAdapter extends UIAbstractAction {

    private static final long serialVersionUID = 1L;

    UIMessageDialogExtended iDialog = null;

    public UIMessageDialog_iButtonControlla_F21_actionAdapter(UIMessageDialogExtended
        aDialog) {
      super(aDialog.getModulePanel());
      iDialog = aDialog;
    }

    public void performLoocupAction() {
      iDialog.functionF21Performed();

    }

  }

  /**
   * Binds a key to functionF22Performed on the given dialog.
   */
  class UIMessageDialog_iButtonControlla_F22_actionAdapter extends UIAbstractAction {
      private static final long serialVersionUID = 1L;

    UIMessageDialogExtended iDialog = null;

    public UIMessageDialog_iButtonControlla_F22_actionAdapter(UIMessageDialogExtended
        aDialog) {
      super(aDialog.getModulePanel());
      iDialog = aDialog;
    }

    public void performLoocupAction() {
      iDialog.functionF22Performed();

    }

  }

  /**
   * Binds a key to functionF23Performed on the given dialog.
   */
  class UIMessageDialog_iButtonControlla_F23_actionAdapter extends UIAbstractAction {
      private static final long serialVersionUID = 1L;

    UIMessageDialogExtended iDialog = null;

    public UIMessageDialog_iButtonControlla_F23_actionAdapter(UIMessageDialogExtended
        aDialog) {
      super(aDialog.getModulePanel());
      iDialog = aDialog;
    }

    public void performLoocupAction() {
      iDialog.functionF23Performed();

    }

  }

  /**
   * Holds the plain Exec of a popup button and hands it to performCustomResult when pressed.
   */
  class UIMessageDialog_iButtonControlla_CustomAction_actionAdapter extends UIAbstractAction {
      private static final long serialVersionUID = 1L;

    String iValue = "";

      UIMessageDialogExtended iDialog = null;

      public UIMessageDialog_iButtonControlla_CustomAction_actionAdapter(UIMessageDialogExtended aDialog, String aValue) {
        super(aDialog.getModulePanel());
        iDialog = aDialog;
        iValue = aValue;
      }

      public void performLoocupAction() {
        iDialog.performCustomResult(iValue);

      }

    }

  /**
   * Nothing happens while the selection is invalid; otherwise the dialog is hidden first, so
   * setVisible may write a default answer, which *ACTIONREQ then replaces, and error events are
   * not forwarded.
   */
  public void guiActionRequested(GenericGuiEvent aEvent) {
    if (saveSelectedValue()) {
      setVisible(false);
      setResult("*ACTIONREQ");
      if (!(aEvent instanceof ErrorEvent)) {
        iGuiEventListener.guiActionRequested(aEvent);
      }
    }
  }

  public void notifyFunctionPreviewText(String aText) {  
  }

  /**
   * When messages are disabled, a dialog whose default session differs from the client session
   * closes itself through onAutoClose.
   */
  public void onLoad() {
    if (MainApplication.isMessagesDisabled() &&
        !SessionManager.getInstance().getDefaultSessionID().equalsIgnoreCase(MainGuiFrame.getClientSessionID())) {
      onAutoClose();
    }    
  }

}
