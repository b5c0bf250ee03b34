/*
 * Shows a Swing dialog that is application-modal, and keeps a separate native window manager told
 * which dialog is in front. The title carries a padded, unique dialog code, so the window can be
 * found again by its title. When the window opens, the dialog reports that code with the
 * requester's stack code over the tray port. When it closes, it reports the owner's code. show()
 * can start a ClosingTimer whose onAutoClose hides the dialog through setVisible(false), which
 * also re-enables the owner. A static stack, shared by every instance and filled only by callers,
 * records the dialogs that are open.
 */
package Telbetix.smec_s.utility;

import Telbetix.smec_s.utility.autoclosingwindow.AutoCloseInterface;
import Telbetix.smec_s.utility.autoclosingwindow.ClosingTimer;
import Telbetix.smec_s.utility.nativefun.DelphiFunctions;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.ExtRequestMirrorPanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIExternalInvoker;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.UISocketServer;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uisetup.UIGraphicSetupManager;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.dom4j.Element;

public class ParentModalDialog extends JDialog implements WindowListener, AutoCloseInterface{

	private static final long serialVersionUID = 1L;
	/**
	 * When true, setVisible(true) disables the owner and makes it unfocusable for as long as this
	 * dialog shows.
	 */
	protected boolean iModal = false;
	/**
	 * Built lazily by getDialogCode and then reused. Because the constructors call setTitle, it is
	 * fixed at construction with the session id current at that moment.
	 */
	private String DIALOG_CODE = null;
	/**
	 * False when the owner was null or hidden at construction; windowOpened then takes the
	 * requester from the socket server instead of the owner frame.
	 */
	private boolean iHasJavaWindowRoot = true;
	/**
	 * Set in windowOpened and read back in windowClosed; it stays null if windowOpened found no
	 * stack code.
	 */
	private String iWindowRootStackCode = null;
	/**
	 * Shared by all dialogs; only setDialogStatus and removeDialogStatus change it, so callers
	 * must pair their pushes and pops.
	 */
	private static Stack<ParentModalDialog> iDialogStatus = new Stack<ParentModalDialog>();
	protected UIFunInputStructure iFunInput;

	
	public ParentModalDialog(Frame frame, String title, boolean modal) {
        super(frame, "", Dialog.ModalityType.APPLICATION_MODAL);
        // The title is set after the super call so that the overridden setTitle adds the dialog
        // code.
        setTitle(title);

        // A hidden owner counts as no Java root, just as a null owner does.
        if (frame == null || !frame.isVisible())
        	iHasJavaWindowRoot = false;
        
        // The dialog listens to its own window events so that it can send the open and close
        // notifications.
        this.addWindowListener(this);
    }
	
	public ParentModalDialog(Dialog frame, String title, boolean modal) {
        super(frame, "", Dialog.ModalityType.APPLICATION_MODAL);
        setTitle(title);

        if (frame == null || !frame.isVisible())
        	iHasJavaWindowRoot = false;
        
        this.addWindowListener(this);
    }
	
	public ParentModalDialog(){
		// The cast picks the Frame constructor, so a null owner is not ambiguous.
		this((Frame) null, "", false);
	}
	
	public ParentModalDialog(Frame frame, boolean modal){
		this(frame, "", modal);
	}
	
	public ParentModalDialog(Dialog frame, boolean modal){
		this(frame, "", modal);
	}	
    
    @Override
    public void setTitle(String aTitle) {
    	super.setTitle(buildTitle(aTitle));
    }
    
	private String buildTitle(String aTitle){
		// The contains check stops the code being added twice when a title that already has it is
		// set again.
		if (!StringUtility.contains(aTitle, getDialogCode())){
			if (aTitle == null)
				aTitle = "";

			// Short titles are passed to StringUtility.toSizedString with width 200 and a space
			// filler before the code is appended. This keeps the code after any visible text.
			if (aTitle.length() < 200)
				aTitle = StringUtility.toSizedString(aTitle, 200, true, ' ');

			aTitle += " " + getDialogCode();
		}

		return aTitle;
	}
	
    private String getDialogCode(){
        if (DIALOG_CODE == null){
        	DIALOG_CODE = "[";
        	
        	// With session "S1" and hashCode 12345 the code is "[S1-DLG12345]". Without a session
        	// it is "[DLG12345]".
        	if (MainGuiFrame.getServerSessionID() != null)
        		DIALOG_CODE += MainGuiFrame.getServerSessionID() + "-";
        	
        	DIALOG_CODE += "DLG" + this.hashCode() + "]";
        }
        return DIALOG_CODE;
    }

    @Override
    public void setVisible(boolean visible) {
		if (visible) {
			FrameUtilites.onTop(this);
			
			// Owner state must change before super.setVisible(true), because for an
			// application-modal dialog that call does not return until the dialog is hidden.
			boolean vBlockParent = iModal;


			
			if (getOwner() != null){
				getOwner().setEnabled(!vBlockParent);
				getOwner().setFocusableWindowState(!vBlockParent);
			}
			
			super.setVisible(true);
			
			
			
			
		}
		else {
			// The owner is re-enabled before hiding, so focus can go back to it.
			if (getOwner() != null){
				getOwner().setEnabled(true);
				getOwner().setFocusableWindowState(true);
			}
			
			super.setVisible(false);
			
			
			// The focus call is queued with invokeLater so that it runs after the hide has
			// finished. It goes to the stack code of the last module in the frame's stack.
			if (getOwner() instanceof MainGuiFrame && !getOwner().isVisible()){
		        SwingUtilities.invokeLater (new Runnable(){
					public void run() {
						DelphiFunctions.forceWindowFocus(((MainGuiFrame)getOwner()).getLastModuleInStack().getStackCode());
					}});
				
			}
			
        }
    }
    
    public boolean hasJavaWindowRoot(){
    	
    	return iHasJavaWindowRoot;
    }

    /**
     * Builds nested dialogs by hand: a frame, then a plain modal JDialog, then this class with
     * buttons for a message box, a child dialog, an ownerless dialog and a file chooser. The log
     * lines after each show mark when that call returns.
     */
    public static void main(String[] args) {
        final JFrame vFrame = new JFrame("Oggetto JFrame");
        vFrame.getContentPane().setLayout(new FlowLayout());
        JButton vButton = new JButton("Apri");
        vButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JDialog vDlg = new JDialog(vFrame, "Oggetto JDialog modale", true);
                vDlg.setSize(200,200);
                vDlg.getContentPane().setLayout(new FlowLayout());
                JButton vButton = new JButton("Apri");
                vButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        final ParentModalDialog vDlg2 = new ParentModalDialog(vDlg, "Oggetto ParentModalDialog", true);
                        vDlg2.setSize(200,200);
                        vDlg2.getContentPane().setLayout(new FlowLayout());
                        JButton vButton = new JButton("Apri JOptionPane");
                        vButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                JOptionPane.showMessageDialog(vDlg2, "Prova di JOptionPane");
                            }
                        });
                        JButton vButton2 = new JButton("Apri altro ParentModalDialog");
                        vButton2.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                ParentModalDialog vDlg3 = new ParentModalDialog(vDlg2, "Non modale", false);
                                vDlg3.setSize(200,200);
                                vDlg3.show();
                                LogManager.logSYSOUT("Codice dopo dialogo non modale");
                            }
                        });
                        JButton vButton3 = new JButton("ParentModalDialog senza padre");
                        vButton3.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                ParentModalDialog vDlg4 = new ParentModalDialog((Frame) null, "Senza padre", true);
                                vDlg4.setSize(200,200);
                                vDlg4.show();
                                LogManager.logSYSOUT("Codice dopo dialogo senza padre");
                            }
                        });
                        JButton vButton4 = new JButton("ParentFileChooser");
                        vButton4.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                JParentModalFileChooser vDlg4 = new JParentModalFileChooser(".");
                                vDlg4.showOpenDialog(null);
                                LogManager.logSYSOUT("Codice dopo dialogo senza padre");
                            }
                        });
                        vDlg2.getContentPane().add(vButton);
                        vDlg2.getContentPane().add(vButton2);
                        vDlg2.getContentPane().add(vButton3);
                        vDlg2.getContentPane().add(vButton4);
                        vDlg2.show(); 
                        LogManager.logSYSOUT("Chiuso dialogo");
                    }});
                    vDlg.getContentPane().add(vButton);
                    vDlg.setVisible(true);  
                    LogManager.logSYSOUT("Chiuso dialogo"); 
                }});
        vFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        vFrame.getContentPane().add(vButton);
        vFrame.setSize(300,300);  
        vFrame.setVisible(true);  
        
    }
    
    /**
     * Turns the "Codice" attribute of an XML element into a key-press stroke with no modifier, or
     * with Shift for F13-F24. F1-F9 match both "*F1" and "*F01", while F10-F12 match only the
     * two-digit form. "*CLOSE" gives the same stroke as "*F12". A null element or an unknown code
     * returns null.
     */
    public static KeyStroke getKeyStroke(Element aOggettoElem){
        KeyStroke vStroke = null;
        if (aOggettoElem != null) {
            String vKey = aOggettoElem.attributeValue("Codice");
            
            // F13-F24 are mapped to Shift+F1..F12
            if ("*F01".equals(vKey) || "*F1".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false);
            else if ("*F02".equals(vKey) || "*F2".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false);
            else if ("*F03".equals(vKey) || "*F3".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false);
            else if ("*F04".equals(vKey) || "*F4".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, false);
            else if ("*F05".equals(vKey) || "*F5".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false);
            else if ("*F06".equals(vKey) || "*F6".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, false);
            else if ("*F07".equals(vKey) || "*F7".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0, false);
            else if ("*F08".equals(vKey) || "*F8".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, false);
            else if ("*F09".equals(vKey) || "*F9".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, false);
            else if ("*F10".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, false);
            else if ("*F11".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0, false);
            else if ("*F12".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false);
            else if ("*F13".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.SHIFT_DOWN_MASK, false);
            else if ("*F14".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.SHIFT_DOWN_MASK, false);
            else if ("*F15".equals(vKey))
                  vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK, false);
            else if ("*F16".equals(vKey))
                vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.SHIFT_DOWN_MASK, false);
            else if ("*F17".equals(vKey))
                vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.SHIFT_DOWN_MASK, false);
            else if ("*F18".equals(vKey))
                vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.SHIFT_DOWN_MASK, false);
            else if ("*F19".equals(vKey))
                vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, KeyEvent.SHIFT_DOWN_MASK, false);
            else if ("*F20".equals(vKey))
                vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, KeyEvent.SHIFT_DOWN_MASK, false);
            else if ("*F21".equals(vKey))
                vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.SHIFT_DOWN_MASK, false);
            else if ("*F22".equals(vKey))
                vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.SHIFT_DOWN_MASK, false);
            else if ("*F23".equals(vKey))
                vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.SHIFT_DOWN_MASK, false);
            else if ("*F24".equals(vKey))
                vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.SHIFT_DOWN_MASK, false);
            else if ("*ENTER".equals(vKey))
                vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
            else if ("*CLOSE".equals(vKey))
                vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false);
        }
        
        return vStroke;
    }
    
    public static void setDialogStatus(ParentModalDialog aDlg){
    	iDialogStatus.push(aDlg);
    }
    
    /**
     * Pop throws on an empty stack; that case is caught here and turned into null.
     */
    public static ParentModalDialog removeDialogStatus(){
    	try{
    		return iDialogStatus.pop();
    	}catch(Exception e){
    		return null;
    	}
    }
    
    /**
     * Peeks without removing; an empty stack or a null entry gives null.
     */
    public static Point getLastOpenedTopLeftCorner(){
    	try{
    		ParentModalDialog vDlg = iDialogStatus.peek();

    		if(vDlg == null)
    			return null;
    		else
    			return vDlg.getLocation();
    	}catch(Exception e){
    		return null;
    	}
    }
    
    public static java.awt.Dimension getLastOpenedDialogDimension(){
    	try{
    		ParentModalDialog vDlg = iDialogStatus.peek();

    		if(vDlg == null)
    			return null;
    		else
    			return vDlg.getSize();
    	}catch(Exception e){
    		return null;
    	}
    }
    
    public static ParentModalDialog getLastOpenedDialog(){
    	try{
    		ParentModalDialog vDlg = iDialogStatus.peek();

    		if(vDlg == null)
    			return null;
    		else
    			return vDlg;
    	}catch(Exception e){
    		return null;
    	}
    }

	public void windowActivated(WindowEvent aE) {
		
	}

	/**
	 * Only a child of another ParentModalDialog that lacks a Java root reports on close. It sends
	 * the owner's dialog code, under the stack code saved at open, so the manager is pointed back
	 * at the parent.
	 */
	public void windowClosed(WindowEvent aE) {

		if (getOwner() instanceof ParentModalDialog && !hasJavaWindowRoot()){
			UIExternalInvoker vInvoker = new UIExternalInvoker(MainGuiFrame.SMETRAY_PORT);
			vInvoker.dialogNotifyManager(iWindowRootStackCode, ((ParentModalDialog)getOwner()).getDialogCode());
		}
	}

	public void windowClosing(WindowEvent aE) {
		
	}

	public void windowDeactivated(WindowEvent aE) {
		
	}

	public void windowDeiconified(WindowEvent aE) {
		
	}

	public void windowIconified(WindowEvent aE) {
		
	}

	public void windowOpened(WindowEvent aE) {
		// The full title, including the dialog code, is what the native focus call receives.
		DelphiFunctions.forceWindowFocus(getTitle());
		
		if (!iHasJavaWindowRoot){
			String vLastRequesterModule = UISocketServer.LAST_REQUESTER_MODULE;
			if (StringUtility.isNotEmptyString(vLastRequesterModule)){
				// The stack code is the text after the first dash, minus the last character. For
				// "[S1-MOD7]", with the dash at index 3, substring(4, 8) gives "MOD7".
				int vPointer = StringUtility.indexOf(vLastRequesterModule, "-");
				String vStackCode = vLastRequesterModule.substring(vPointer + 1, vLastRequesterModule.length() - 1);
				
				if (StringUtility.isNotEmptyString(vStackCode)){
					UIExternalInvoker vInvoker = new UIExternalInvoker(MainGuiFrame.SMETRAY_PORT);
					vInvoker.dialogNotifyManager(vStackCode, getDialogCode());
					iWindowRootStackCode = vStackCode;
				}
			}
		}else if (getOwner() instanceof MainGuiFrame){
			// With a Java root, a notification is sent only when the frame's active panel mirrors
			// an external request. That panel's stack code stands in for the requester.
			MainGuiFrame vTmpFrame = (MainGuiFrame) getOwner();
			AbstractModulePanel vTmpPanel = vTmpFrame.getActivePanel();
			
			if (vTmpPanel instanceof ExtRequestMirrorPanel){
				String vLastRequesterModule = vTmpPanel.getStackCode();
				if (StringUtility.isNotEmptyString(vLastRequesterModule) && StringUtility.isNotEmptyString(vLastRequesterModule)){
					UIExternalInvoker vInvoker = new UIExternalInvoker(MainGuiFrame.SMETRAY_PORT);
					vInvoker.dialogNotifyManager(vLastRequesterModule, getDialogCode());
					iWindowRootStackCode = vLastRequesterModule;
				}
			}
		}
		
	}
	
	public void setFunInput(UIFunInputStructure aFunInput) {

		this.iFunInput = aFunInput;
	}
	
    @Override
	public void show() {
        // A value of -1 means no auto-close. Input from iFunInput takes priority over the
        // DLG_TIMEOUT variable.
        int vDelay = -1;
        if (iFunInput != null)
        	vDelay = UIGraphicSetupManager.getTimer(iFunInput);
        else if (UIVariableManager.getVariable("DLG_TIMEOUT") != null){
            try{
                vDelay = Integer.parseInt(UIVariableManager.getVarValue("DLG_TIMEOUT"));
            }catch(Exception exc){
                // A DLG_TIMEOUT value that is not a number turns auto-close off instead of failing
                // the show.
                vDelay = -1;
            }
        }
        // The delay is in seconds. For DLG_TIMEOUT "30" the timer gets 30000 ms with ticks of 1000
        // ms. It starts before super.show, because a modal show blocks.
        if (vDelay != -1 && vDelay > 0){
        	int vStep = 1000;
        	new ClosingTimer(this, vDelay*vStep, vStep).start();
        }
        super.show();
	}

	public void onAutoClose() {
		// Going through setVisible rather than dispose also restores the owner's enabled and focus
		// state.
		this.setVisible(false);
		
	}

	public void updateStatus(String aText) {
		
	}
}
