/*
 * Shows a dialog that lets the user edit a note in a document editor panel and then returns the
 * edited text. Each constructor stores the note and text type, builds the panels through jbInit,
 * logs any build failure, and then sizes, places and shows the dialog itself, so it opens as part
 * of construction. OK copies the editor text back into the note and sets iResponseOK, while Cancel
 * only hides the dialog. Callers read the result with getText.
 */
package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.ParentModalDialog;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidoc.UIDocEditorPanel;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class UIG30TextDialog extends ParentModalDialog
{
	private static final long serialVersionUID = 1L;
	
	JPanel iMainPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	UIDocEditorPanel iDocPanel = null;
	JPanel iPanelButton = new JPanel();
	JButton iButtonOk = new JButton();
	JButton iButtonCancel = new JButton();
	
	/**
	 * Holds the note passed in and, after OK, the edited text; after Cancel getText still returns
	 * the value given to the constructor.
	 */
	private String iNota = null;
	
	int iTextType;	
	
	/**
	 * Set to true only by the OK handler, so it stays false when the dialog is left through
	 * Cancel.
	 */
	boolean iResponseOK = false;
	
	public UIG30TextDialog(Frame frame, String title, boolean modal, String aNota)
  {
    // Delegates with text type 0.
    this(frame, title, modal, aNota, 0);
  }
	public UIG30TextDialog(Frame frame, String title, boolean modal, String aNota, int aTextType)
	{
		super(frame, title, modal);
		iNota = aNota;
		iTextType = aTextType;

		try
		{
			jbInit();
			pack();
		}
		catch(Exception ex) 
		{
			LogManager.error(LogManager.LOGGER.G30, ex);
		}	
		// Runs after pack, so the packed size is replaced by a fixed 500x400 window at 200,200.
		this.setSize(500, 400);
		this.setLocation(200, 200);		
		// Called last so the dialog appears only once its layout and size are complete.
		show();		
	}

	public UIG30TextDialog(Dialog dialog, String title, boolean modal, String aNota)
  {
    this(dialog, title, modal, aNota, 0);
  }
	public UIG30TextDialog(Dialog dialog, String title, boolean modal, String aNota, int aTextType)
	{
		super(dialog, title, modal);
		iNota = aNota;
		iTextType = aTextType;

		try
		{
			jbInit();
			pack();
		}
		catch(Exception ex) 
		{
			LogManager.error(LogManager.LOGGER.G30, ex);
		}	
		this.setSize(500, 400);
		this.setLocation(200, 200);
		show();		
	}

	
	void jbInit() throws Exception
	{
		iMainPanel.setLayout(borderLayout1);
		
		if (XmlUtility.isLogRuntimeEnabled())
			LogManager.info(UILoocUpRuntime.LOG_CODE, "new UIDocEditorPanel nota="+iNota);
		
		// the owner may not be a JFrame: in that case the editor gets no owner
		JFrame vOwner = null;
		try
		{
			vOwner = (JFrame)getOwner();
		}
		catch(Exception ex) {};
		
		// The editor language comes from the *LANGUAGE variable, and the country is always empty.
		String vLanguage = UIVariableManager.getVarValue("*LANGUAGE");
		String vCountry = "";	
		iDocPanel = new UIDocEditorPanel(vOwner, null, null, iNota, null, true, false, false, false, 
																					vLanguage, vCountry, false, false, false);
	
		iMainPanel.add(iDocPanel, BorderLayout.CENTER);
 
	  getContentPane().add(iMainPanel);
	  
	  iButtonOk.setText("OK");
	  iButtonOk.addActionListener( new ActionListener()
	  	{
	  	  public void actionPerformed(ActionEvent e)
	  	  {
	  	  	iButtonOk_actionPerformed(e);
	  	  }
	  	});
	  iPanelButton.add(iButtonOk);
 
	  // Only the Cancel label comes from the message catalogue; OK is a literal.
	  iButtonCancel.setText(LangManager.getMessage("MSG.0001"));
	  iButtonCancel.addActionListener( new ActionListener()
	  	{
	  	  public void actionPerformed(ActionEvent e)
	  	  {
	  	  	iButtonCancel_actionPerformed(e);
	  	  }
	  	});
	  iPanelButton.add(iButtonCancel);
	  
	  iMainPanel.add(iPanelButton, BorderLayout.SOUTH);
	}


	void iButtonOk_actionPerformed(ActionEvent e)
	{
		try
		{
			// Reads the raw pane text, lets the editor convert it into its saved form, and then
			// turns each "<br>" back into a newline; if any step throws, the error is logged and
			// iNota keeps whatever it last held.
			String vText = iDocPanel.getCore().getTextPane().getText();
			iNota = iDocPanel.getTextToSave(vText, true);
			iNota = StringUtility.replacePattern(iNota, "<br>", "\n");
		}
		catch (Exception ex)
		{
			LogManager.error(LogManager.LOGGER.G30, ex);					
		}
		// A null result becomes "", so getText never returns null after OK.
		if (iNota == null)
			iNota = "";
		
		iResponseOK = true;
		// Hiding the dialog closes it, and the text is already stored in iNota.
		setVisible(false);
	}
	
	void iButtonCancel_actionPerformed(ActionEvent e)
	{
		setVisible(false);
	}
	
	public String getText()
	{
		return iNota;
	}		
}
