/*
 * Shows a question as a single column of radio buttons, one per value element in the question
 * object's value list, next to an icon for the answer object type. The constructor builds the
 * panels and fixes their size from the longest label, and buildQuestionElement returns the outer
 * panel. Choosing a button records that value's code as a response on the question object,
 * setGUIResponse and setGUIResponses select the button matching a stored code, and
 * getResponseValue reads the selected code back. Focus handlers draw a red border around the radio
 * panel, and a right click on any part opens a popup menu for the answer object.
 */
package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.GridBagUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.dom4j.Element;


public class UIRadioQuestionGUI extends UIAbstractQuestionGUI
                                implements ActionListener
{
  protected ButtonGroup iBtnGroup = null;
  protected JPanel iPanelRadio = null;
  
  protected JLabel iIconLabel = null;
  
  public UIRadioQuestionGUI(UIQuestionPanel aQuestionPanel,
                            UIQuestionObject aQuestionObj)
  {
    super(aQuestionPanel, aQuestionObj);

    
    // Inherited panel that wraps the radio column; it carries the red focus border and has its
    // size fixed below.
    iPanelBorder = new JPanel(new GridBagLayout());
    
    iPanelRadio = new JPanel(true);
    
    
    // Zero rows with one column gives a single column with as many rows as there are buttons.
    GridLayout vLayout = new GridLayout(0,1);
    iPanelRadio.setLayout(vLayout);
    Border vBorder = new EtchedBorder(EtchedBorder.RAISED,
                                      Color.white,
                                      new Color(134, 134, 134));
    
    iPanelRadio.setBorder(vBorder);
    iPanelRadio.addMouseListener(new RadioMouseListener(iPanelRadio));
    
    iBtnGroup = new ButtonGroup();
    
    JRadioButton vRadio;
    Element vOggVal;
    
    List vValueList = getQuestionObj().getValueList();
    
    String vValueCode;
    String vValueDecode;
    char   vCosaEmettere = iQuestionObj.getCosaEmettere();
    int    vMaxTextLength = 0;
    
    for(int i=0; i<vValueList.size(); i++)
    {
      vOggVal = (Element) vValueList.get(i);
      vValueCode = vOggVal.attributeValue("Codice");
      vValueDecode = vOggVal.attributeValue("Testo");
      
      // Turns the &quot; and &apos; entities in the label text back into quote characters.
      vValueDecode = StringUtility.replace(vValueDecode, "&quot;", "\"");
      vValueDecode = StringUtility.replace(vValueDecode, "&apos;", "'");
      
      // 'C' shows only the code, ' ' shows "code: text", and any other setting keeps the plain
      // text; for code "A" and text "Yes", ' ' gives "A: Yes".
      switch (vCosaEmettere)
      {
        case 'C':
        {
          vValueDecode = vValueCode;
          break;
        }
        
        case ' ':
        {
          vValueDecode = vValueCode + ": " + vValueDecode;
          break;
        }	
      }
      
      // Tracks the longest label, which sets the panel width further down.
      if ((vValueDecode != null) && (vValueDecode.length() > vMaxTextLength))
        vMaxTextLength = vValueDecode.length();
      
      vRadio = new JRadioButton(vValueDecode);
      // The action command carries the value code, which getResponseValue, setGUIResponse,
      // actionPerformed and the popup all read.
      vRadio.setActionCommand(vValueCode);
      
      vRadio.setName(aQuestionObj.getQuestionCode());
      
      iBtnGroup.add(vRadio);
      vRadio.addActionListener(this);
      
      // Focus events go to this class's focusGained and focusLost, which draw and clear the red
      // border.
      vRadio.addFocusListener(this);
      
      vRadio.addMouseListener(new RadioMouseListener(vRadio));
      
      iPanelRadio.add(vRadio, null);
    }
    
    // Output fields get all their buttons disabled so they cannot be changed.
    if (getQuestionObj().isOutputField())
    {
    	setEditable(false);
    }
     
    GridBagUtility.addGui(iPanelBorder, iPanelRadio, -1, -1, 1, 1, 1, 1, 
                          GridBagConstraints.BOTH, 
                          GridBagConstraints.CENTER, 
                          new Insets(1,1,1,1));
    
    iPanelInputField = new JPanel(new GridBagLayout());

    iPanelInputField.addMouseListener(new RadioMouseListener(iPanelInputField));
    
    // The first two entries are the type and parameter, which are used for the icon, the tooltip
    // and the popup object.
    String[] vTPar = aQuestionObj.getTipoParOggRisArr();
    String vTipo = vTPar[0];
    String vParametro = vTPar[1];
    Oggetto vOggetto = new Oggetto(vTipo, vParametro, "", "");
    
    iIconLabel = new JLabel();
    iIconLabel.setIcon(vOggetto.getImmagineAsIcon());
    
    iIconLabel.addMouseListener(new RadioMouseListener(iIconLabel));
    
    String vToolTip = LangManager.getMessage("LAB.0329") + ": " + vTipo + vParametro;
    iIconLabel.setToolTipText(vToolTip);
    
    GridBagUtility.addGui(iPanelInputField, iIconLabel, -1, -1, 1, 1, 0, 1.1, 
                          GridBagConstraints.NONE, 
                          GridBagConstraints.NORTHWEST, 
                          new Insets(2,1,2,1));
    
    // width grows with the longest text, height is 21 px per radio button
		int vLength = 60 + vMaxTextLength * 7 ;
		// With a longest label of 10 characters and 3 buttons, the size is 130x63; min, preferred
		// and max are all set so the layout cannot stretch or shrink it.
		Dimension vDimPanelBorder = new Dimension (vLength, (21 * vValueList.size()) );
		
		
		iPanelBorder.setMinimumSize(vDimPanelBorder);
    iPanelBorder.setPreferredSize(vDimPanelBorder);
    iPanelBorder.setMaximumSize(vDimPanelBorder);
    
    GridBagUtility.addGui(iPanelInputField, iPanelBorder, -1, -1, 1, 1, 1, 1.1, 
                          GridBagConstraints.NONE, 
                          GridBagConstraints.WEST, 
                          new Insets(1,1,1,1));
    
    // The outer panel gets the same size plus 2 px each way, even though it also holds the icon
    // label.
    Dimension vDim = new Dimension (vLength + 2, (21 * vValueList.size()) + 2);
    iPanelInputField.setMinimumSize(vDim);
    iPanelInputField.setPreferredSize(vDim);
    iPanelInputField.setMaximumSize(vDim);
  }

  public String getQuestionType()
  {
    return "RADIO";
  }
  
  public void setGUIResponse(Object aValue)
  {
    // Null clears the selection, and a String selects the first button whose code matches it
    // ignoring case. A non-String value, or a string that matches nothing, leaves the selection
    // unchanged.
    if (aValue == null)
      iBtnGroup.clearSelection();
    else if (aValue instanceof String)
      {
        String vValue        = (String)aValue;
        
        String vCode      = null;
        
        
        JRadioButton   vRadioItem;
        
        Enumeration    vEnum = iBtnGroup.getElements();
        
        while(vEnum.hasMoreElements())
        {
          vRadioItem        = (JRadioButton)vEnum.nextElement();
          
          if (vValue != null)
          {
            vCode           = vRadioItem.getActionCommand();
            
            
            if (vCode.equalsIgnoreCase(vValue))
            {
            
              vRadioItem.setSelected(true);
              
              return;
            }
          }
          else
          {
            vRadioItem.setSelected(false);
          }
          
        }
          
      }
      
  }
  
  public JComponent buildQuestionElement()
  {
    return iPanelInputField;
  }
  

  /**
   * Returns the code of the selected button, or null when none is selected.
   */
  public Object getResponseValue()
  {
    JRadioButton   vRadioItem;
    Enumeration    vEnum = iBtnGroup.getElements();
    
    while(vEnum.hasMoreElements())
    {
      vRadioItem = (JRadioButton)vEnum.nextElement();
      
      if (vRadioItem.isSelected())
      {
        return vRadioItem.getActionCommand();
      }
    }
    return null;
  }
  
  /**
   * Only the "Ris" attribute of the first response element is used; a null or empty list clears
   * the selection.
   */
  public void setGUIResponses(List aRespList)
  {
    if (aRespList == null ||
        aRespList.size() == 0)
    {
      setGUIResponse(null);
      return;
    }
    
    Element vRispElem = (Element)aRespList.get(0);
    
    setGUIResponse(vRispElem.attributeValue("Ris"));
  }
  
  /**
   * Enables or disables each button before the base class applies the same state.
   */
  public void setEditable(boolean aEditable)
  {
    Enumeration vBtnEnum = iBtnGroup.getElements();
    
    while(vBtnEnum.hasMoreElements())
    {
      JRadioButton vBtn = (JRadioButton)vBtnEnum.nextElement();
      vBtn.setEnabled(aEditable);
    }
    
    super.setEditable(aEditable);
  }
  
  /**
   * Records the chosen value unless a response with that code already exists; in that case it
   * returns without changing the label or the responses.
   */
  public void actionPerformed(ActionEvent evt)
  {
    if (XmlUtility.isLogRuntimeEnabled())
      XmlUtility.out("--- UIRadioQuestionGUI.actionPerformed() ---");
    
    String vCommand = evt.getActionCommand();
    
    // the value is already stored as a response
    if (getQuestionObj().getXmlResponse(vCommand) != null)
      return;
    
    Element vValore = getQuestionObj().getValue(vCommand);
    // The decode label shows the value's plain Testo, even when the button shows the code or
    // "code: text".
    getQuestionDecodeLabel().setText(vValore.attributeValue("Testo"));
    
    // Stores the value's type, parameter and code as a response, with an empty string and -1 as
    // the last two arguments.
    getQuestionObj().setResponseAt(vValore.attributeValue("Tipo"),
                                   vValore.attributeValue("Parametro"),
                                   vValore.attributeValue("Codice"),
                                   "", -1);
  }
  
  public void setFocusOnInputField()
  {
    if (XmlUtility.isLogRuntimeEnabled())
      XmlUtility.out("--- UIRadiQuestionGUIn.setFocusOnInputField() ----");
    
  	JRadioButton vRadioBtn = null;
  	Component[] vCompList = iPanelRadio.getComponents();
   
    String vCode = null;
    
    Element vRisposte = getQuestionObj().getXmlResponses();  
    if (vRisposte != null)
      try
      {
        // The code comes from the first Risposta child's Ris attribute; a failure here is logged
        // and is treated as no response.
        vCode = vRisposte.element("Risposta").attributeValue("Ris");
      }
      catch(Exception ex) {LogManager.error(LogManager.LOGGER.G30, ex);};
    
    if (vCode == null)
      vRadioBtn = (JRadioButton)vCompList[0];
    else
    {
      // Stops at the button whose code matches; if none matches, vRadioBtn is left at the last
      // component, so focus goes to the last button.
      for (int i=0; i<vCompList.length; i++)
      {
        try
        {
          vRadioBtn = (JRadioButton)vCompList[i];

          if (StringUtility.equals(vRadioBtn.getActionCommand(), vCode))
          	break;
        }            
        catch(Exception ex) {};
      }
    }

    try
    {
    	vRadioBtn.requestFocus();
    }
    catch(Exception ex) {LogManager.error(LogManager.LOGGER.G30, ex);};;
    
    // Marks the focused question with a red border.
    iPanelBorder.setBorder(BorderFactory.createLineBorder(Color.red));
    
  }
  
  
  public void addListenerKey()
  {
  }
  
  public void focusGained(FocusEvent e)
	{
  	super.focusGained(e);
  	
  	// Draws the border and scrolls the whole input panel into view inside the question panel.
  	iPanelBorder.setBorder(BorderFactory.createLineBorder(Color.RED, 1));

  	getQuestionPanel().iPanelQuestion.scrollRectToVisible(iPanelInputField.getBounds());
    
    if (XmlUtility.isLogRuntimeEnabled())
    {
      XmlUtility.out("--- UIRadioQuestionGUI.focusGained() "+getQuestionObj().getQuestionCode()+" ---");
    }
	}
  
  
  public void focusLost(FocusEvent e)
  {
    // A temporary loss, such as to another window or a popup, keeps the border and skips the base
    // handling.
    if (e.isTemporary()) return;
    
    super.focusLost(e);
    iPanelBorder.setBorder(null);
		iPanelBorder.repaint();
  }

  public void setErrorState(boolean aErrorState)
  {
  }
  
  /**
   * Opens the popup on right clicks only. A button source uses its own code, any other source uses
   * the current selection, and "" is used when nothing is selected.
   */
  class RadioMouseListener extends MouseAdapter
  {
    Component iSource = null;
    
    RadioMouseListener(Component aSource)
    {
      iSource = aSource;
    }
    
    public void mouseClicked(MouseEvent e)
    {
      if (SwingUtilities.isRightMouseButton(e))
      {
        String vCodice="";
        UIPopupMenu vPopup = null;
        
        if (iSource instanceof JRadioButton)
        {
          vCodice = ((JRadioButton)iSource).getActionCommand();
        }
        else
        {
          vCodice = (String)getResponseValue();
        }
        
        if (vCodice == null)
          vCodice = "";
        
        String[] vTPar = iQuestionObj.getTipoParOggRisArr();
        // The popup works on an object built from the question's type and parameter and the chosen
        // code.
        vPopup = new UIPopupMenu(getWindowContainer(),
                                 getGuiEventListener(),
                                 (Component)iQuestionObj.iRuntime.getContainer(),
                                 MainGuiFrame.getServerSessionID(),
																 new Oggetto(vTPar[0], vTPar[1], vCodice, ""));
          
        vPopup.show(iSource, e.getX(), e.getY());
      }
    }
  }
  
	public Component getTableCellRendererComponent(	JTable table, Object value,
                                                  boolean isSelected,
                                                  boolean hasFocus,
                                                  int row,
                                                  int column)
  {
    return null;
  }
}
