/*
 * Main application window that shows one module panel at a time. Each display rebuilds the
 * internal pane around the active panel: an optional preferred panel, a header row with the
 * environment panel, header and logo, a button bar, and a fresh menu bar. Opened modules are kept
 * on a stack. Closing the window sends F12 to the active panel until only the bottom module
 * remains, and only then exits. An environment switch is allowed only when a single module and a
 * single frame are open. It tears down servers, listeners, caches, the server connection thread
 * and the plug-in frameworks, then reloads the first menu and restarts them in a fixed order.
 */
package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.autoclosingwindow.AutoCloseInterface;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.iotspi.SPIIoTFrameworkManager;
import Telbetix.smeui.loa38.UILOA38FrameworkManager;
import Telbetix.smeui.loa39.UILOA39FrameworkManager;
import Telbetix.smeui.uicommand.UIButtonPanel;
import Telbetix.smeui.uicommand.UIHeaderPanel;
import Telbetix.smeui.uicommand.UILoocupMenuBar;
import Telbetix.smeui.uicommand.UIPreferredPanel;
import Telbetix.smeui.uicommon.uiexternalservices.UIExternalServersManager;
import Telbetix.smeui.uifield.UIFieldFrameworkManager;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.externallistener.UIExternalListenersManager;
import Telbetix.smeui.uimainmodule.extmodules.UIExternalModulesManager;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiobjectfield.UIObjectSelectorExtended;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;
import Telbetix.smeui.uiserverside.businesscontinuity.BCSingletonManager;
import Telbetix.smeui.uiutilities.cache.UICacheUtility;
import Telbetix.smeui.wscspi.SPIWsCFrameworkManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.dom4j.Document;

public class MainGuiFrame extends JFrame implements GuiEventListener, UIProgramCallListener, GuiEventFinishedListener, WindowFocusListener, AutoCloseInterface
{
	/**
	 * Port passed to the first UIExternalInvoker when an environment switch sets up its
	 * notification manager.
	 */
	public static int SMETRAY_PORT=0;
	/**
	 * Port passed to the second UIExternalInvoker whose notification manager is set up during an
	 * environment switch.
	 */
	public static int SMEUICLT_PORT=0;
	/**
	 * Gates objectSelection; when false that method does nothing at all.
	 */
	public static boolean AUTH_UPFUN=true;
	
	
	  /**
	   * Panel currently shown in iInternalPane; replaced on every showPanel call and used by
	   * window closing and environment switching.
	   */
	  AbstractModulePanel iActivePanel=null; 
	  /**
	   * Stack of opened modules; processWindowEvent checks its size and top entry, and an
	   * environment switch replaces it with an empty stack.
	   */
	  Stack <UIStackableObject> iOpenedModules=new Stack<UIStackableObject>();
	  JPanel iInternalPane=new JPanel(true);
	  
	  /**
	   * Header row: the environment panel goes WEST, the module header CENTER and the logo panel
	   * EAST.
	   */
	  protected JPanel iHeaderContainerPanel=new JPanel(new BorderLayout(),true);
	  protected UIHeaderPanel iHeaderPanel;
	  protected UIButtonPanel iButtonPanel;
	  /**
	   * Title text actually shown; recomputed from iConfiguredTitle on each showPanel when a
	   * template is configured.
	   */
	  String iFrameTitle=null;
	  /**
	   * Title template that may contain variables; resolved after *TITLE1 and *TITLE2 are set for
	   * the active panel.
	   */
	  String iConfiguredTitle=null;
	  public UIEnviromentPanel iEnviromentPanel=null;
	  UILoocupMenuBar iLoocupMenuBar=null;
	  UIPreferredPanel iPreferredPane=null;
	  
	  /**
	   * Logo panel created only when a new panel is shown; redisplaying an existing panel adds
	   * this same instance back to the header row.
	   */
	  private JPanel iTelbetixLogoPanel;
	  
	  /**
	   * Document handed to callFirstFuncion together with the start function returned by
	   * loadFirstMenuForEnvironment.
	   */
	  Document iFirstXmlAsDoc=null;
	  
	
	/**
	 * When non-null, applied as background to the content pane, the frame and the panel being
	 * shown.
	 */
	Color iBackGroundColor=null;
	
	
	 
	/**
	 * Replaces whatever the frame showed with aPanel; aNewPanel true builds its header and button
	 * panels and registers it, false reuses the ones stored on the panel earlier.
	 */
	public void showPanel(AbstractModulePanel aPanel, boolean aNewPanel)
	{
		UIVariableManager.getVarValue("*HEADERCOLOR");
		if (iBackGroundColor!=null)
		{
			getContentPane().setBackground(iBackGroundColor);
			setBackground(iBackGroundColor);
			aPanel.setBackground(iBackGroundColor);
			
		}			
		
		// A hidden panel hides the whole frame; any other panel makes it visible before the
		// content is rebuilt.
		if (aPanel.isHidden()) setVisible(false); else setVisible(true);
		
		// Previous children are removed so the regions below hold only the new panel's components.
		iInternalPane.removeAll();
		iActivePanel=aPanel;
		
		// A new menu bar is built for each active panel, so menu entries always follow the panel
		// being shown.
		iLoocupMenuBar=new UILoocupMenuBar(this,iActivePanel);
		iLoocupMenuBar.setDoubleBuffered(true);
		
		
		// The menu bar is rebuilt and installed on the frame on every call.
		this.setJMenuBar(iLoocupMenuBar);
		
		iPreferredPane=iActivePanel.getPreferredPanel();
		if (iPreferredPane!=null) iPreferredPane.setDoubleBuffered(true);
		setHelpPanelVisible(aPanel);
						
		if (iPreferredPane!=null)	iInternalPane.add(iPreferredPane,BorderLayout.WEST);
		iInternalPane.add(aPanel,BorderLayout.CENTER);
		
		// Only menu modules are registered, and only on their first display, so redisplaying a
		// panel does not push it onto the stack twice.
		if (aPanel.isMenuModule() && aNewPanel) this.registerNewModule(aPanel);
		
		
		// The header row is emptied and refilled in both branches, because it may still hold the
		// previous panel's header.
		iHeaderContainerPanel.removeAll();
		if (aNewPanel)
		{
			// From here on, this frame receives the panel's GUI events; this is done once, on
			// first display.
			aPanel.addGuiListener(this);
			iHeaderPanel=new UIHeaderPanel(aPanel,aPanel.getOggetto1(),aPanel.getOggetto2(),null,aPanel.getOggettoGrafico(),aPanel.getTitolo1(),aPanel.getTitolo2());
			// The header and button panels are stored on aPanel so the else branch can reuse them
			// when the panel is shown again.
			aPanel.setHeaderPanel(iHeaderPanel);
			
			iHeaderContainerPanel.add(iHeaderPanel,BorderLayout.CENTER);
			iHeaderContainerPanel.add(iEnviromentPanel,BorderLayout.WEST);
			iInternalPane.add(iHeaderContainerPanel,BorderLayout.NORTH);
			Image TELBETIX_LOGO=Toolkit.getDefaultToolkit().createImage(MainGuiFrame.class.getResource("telbetix.gif"));
			
			iTelbetixLogoPanel=new JPanel();
			JLabel vLogo=new JLabel(new ImageIcon(TELBETIX_LOGO));
			iTelbetixLogoPanel.add(vLogo,BorderLayout.CENTER);
			
			iHeaderContainerPanel.add(iTelbetixLogoPanel,BorderLayout.EAST);			
			
			iButtonPanel=new UIButtonPanel(aPanel);
			aPanel.setButtonPanel(iButtonPanel);
			iInternalPane.add(iButtonPanel,BorderLayout.SOUTH);
		}
		else
		{
			// reuse the header and button panels already built for this panel
			iHeaderPanel=aPanel.getHeaderPanel();
			
			iHeaderContainerPanel.add(iEnviromentPanel,BorderLayout.WEST);
			iHeaderContainerPanel.add(iHeaderPanel,BorderLayout.CENTER);
			
			iHeaderContainerPanel.add(iTelbetixLogoPanel,BorderLayout.EAST);
			iInternalPane.add(iHeaderContainerPanel,BorderLayout.NORTH);
			
			iButtonPanel=aPanel.getButtonPanel();
			iInternalPane.add(iButtonPanel,BorderLayout.SOUTH);
		}
		
		
		
		
		if (aPanel.isPreferredVisible()) 	this.setPreferredPanelVisible(aPanel); else this.setPreferredPanelVisible(aPanel);
		setHeaderPanelVisible(aPanel);				
		
		
		if (iActivePanel!=null) 
		{
			// These variables are set before the title template is resolved, so a template that
			// references *TITLE1 or *TITLE2 picks up this panel's titles.
			UIVariableManager.setVarValue("*TITLE1",aPanel.getTitolo1());
			UIVariableManager.setVarValue("*TITLE2", aPanel.getTitolo2());
		}
		if (iConfiguredTitle!=null) iFrameTitle=UIVariableManager.resolveVariables(iConfiguredTitle);
		
		// Example: with a frame title of "Main", server session "S1" and stack code "0-1", the
		// title becomes "Main - [S1-0-1]".
		setTitle(iFrameTitle+" - ["+getServerSessionID()+"-"+aPanel.getStackCode() +"]");
		
		
		if (iBackGroundColor!=null)
		{			
			getContentPane().setBackground(iBackGroundColor);
		}		
		
		
		// Copies captured by the Runnable below.
		AbstractModulePanel vFinPanel=aPanel;
		boolean vNewPanel=aNewPanel;
		
		// A frame hidden by a previous hidden panel is shown again here; an already visible frame
		// is only revalidated and repainted so the new children are laid out.
		if (!isVisible() && !aPanel.isHidden())setVisible(true);
		else
		{
			validate();
			repaint();
		}
		toFront();
		// Deferred to the event queue so that post-show initialization of a new panel runs after
		// the current event is done and the frame has been laid out, and focus returns to the
		// frame.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run() 
			{
				 if (vNewPanel)vFinPanel.doAfterShowInitialization();
				 MainGuiFrame.this.requestFocus();
			}
		});
		
		
	}
	
	/**
	 * Lets the user pick an object and opens it through the same event path as a function call;
	 * the choice is turned into a function string, decoded into a GUI event and dispatched.
	 */
	public void objectSelection()
	{
		if (AUTH_UPFUN)
		{
			UIObjectSelectorExtended vObjSel=null;
			// The dialog is owned by this frame only while the frame is visible; otherwise it gets
			// no owner frame.
			if (isVisible()) vObjSel=new UIObjectSelectorExtended(this,this,this.getServerSessionID(),null,null,false,false,null,false,false);
			else vObjSel=new UIObjectSelectorExtended((Frame)null,this,this.getServerSessionID(),null,null,false,false,null,false,false);
			FrameUtilites.centraFinestra(vObjSel,650,200);
			vObjSel.setVisible(true);
			// On any exit state other than "OK", focus goes back to the frame; an "OK" with no
			// object or an empty type does nothing.
			if (vObjSel.getExitState().equals("OK"))
			{
				Oggetto vObj=vObjSel.getSelectedObject();
				if (vObj!=null && !StringUtility.isEmptyString(vObj.getTipo()))
				{	
					// The function string carries FUN, EXD and *SCO with the object's type,
					// parameter and code; every other field is empty.
					UIFunInputStructure vInpStruct=new UIFunInputStructure("FUN","EXD","*SCO","",vObj.getTipo(),vObj.getParametro(),vObj.getCodice(),"","","","","","","","","","","","","","","","","","","","");
					String vFunInputString=vInpStruct.toString();
					FunctionToGuiEventDecoder vDecoder=new FunctionToGuiEventDecoder(this);
					GenericGuiEvent vEvt=vDecoder.getGuiEvent(vFunInputString);
					this.guiActionRequested(vEvt,true);
				}
			}	
			else this.requestFocus();
		}
	}
	/**
	 * Decides what a close request means: in a popup or above the bottom module it acts as F12 on
	 * the active panel and returns without calling super, so the window stays open.
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) 
	{
		if (e.getID() == WindowEvent.WINDOW_CLOSING) 
		{
			if (this.isPopupWindow())
			{
				AbstractModulePanel vActivePanel=this.getActivePanel();
				vActivePanel.functionF12Performed();
				return;
			}
			// Stack code "0-1" marks the bottom module. Closing from any other module acts like
			// F12 on the active panel and the window stays open; only the bottom module, or an
			// empty stack, exits.
			if (this.countOpenedModules() > 0 && !this.getLastModuleInStack().getStackCode().equals("0-1"))
			{
				AbstractModulePanel vActivePanel=this.getActivePanel();
				vActivePanel.functionF12Performed();
				return;
			}
			else this.exit(false);
		}
		// Other window events, and a close that reached exit, go on to the default JFrame
		// handling.
		super.processWindowEvent(e);
	}	
	
	/**
	 * Shows a question dialog over the focused frame, titled with message MSG.0101, and returns
	 * true only when the response is 0; any other value returns false.
	 */
	public static boolean yesOrNo (String aText) 
	{
		String vMessage=aText;
		int vResponse=ExtendedOptionPane.showQuestionDialog(MainGuiFrame.getFocusedGuiFrame(), LangManager.getMessage("MSG.0101"), vMessage, 0, 1);
		if (vResponse==0) return true;
		return false;
	}
	
	 private void registerESCButton() 
	  {
		  // WHEN_IN_FOCUSED_WINDOW makes ESC fire while any component in this window has focus,
		  // not only the internal pane.
		  iInternalPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESC");
		  iInternalPane.getActionMap().put("ESC", new MainGuiFrame_ESCActionListener(this));
	  }	
	 
	 
	 /**
	  * Re-runs the environment switch with the current environment code. Only if that code is
	  * empty does manageEnvironmentSwitch fall back to the chooser.
	  */
	 public void reloadActualEnvironment() throws ErrorReadingFirstMenuException
	 {
		 manageEnvironmentSwitch(SessionManager.getInstance().getTransaction().getEnvironmentCode());
	 }
	 
	
	 
	 
	 /**
	  * Switches to environment aEnvCode, or asks the user for one when aEnvCode is empty, then
	  * rebuilds the whole runtime for it. Every precondition failure shows a dialog and returns
	  * without changing anything else.
	  */
	 public void manageEnvironmentSwitch(String aEnvCode) throws ErrorReadingFirstMenuException 
	 {
		 LoocupSession ls=null;
		 // The batch session is closed first, before any check, so it is closed even when the
		 // switch is refused below.
		 SessionManager.getInstance().closeSession(SessionManager.getInstance().getBatchSessionID());
		 // The switch is refused with a warning until the 5250 module, the tray module and all
		 // external modules report that they are ready.
		 if (!MainApplication.TELNET5250_MODULE_READY||!MainApplication.SMETRAY_MODULE_READY||!UIExternalModulesManager.isAllExternalModulesReady())
		 {
			 ExtendedOptionPane.showWarningDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0014"));
	    	return;
		 }
		 
		 // Allowed only in a non-popup window with at most one opened module; otherwise error
		 // MSG.0018 is shown.
		 if (!this.isPopupWindow() && this.countOpenedModules()<=1 )
		 {
			// Also requires at most one opened frame and no active 5250 session; otherwise error
			// MSG.0019 is shown.
			if (countOpenedFrames()<=1 && !get5250SessionManager().hasActiveSessions())
			{
				
				ls=SessionManager.getInstance().getTransaction();
				
				String vAmbiente=ls.getEnvironmentCode();
				// A non-empty argument wins. For example, "PROD" skips the chooser, while "" opens
				// it; an empty choice or NONE (any case) cancels the switch.
				if (!StringUtility.isEmptyString(aEnvCode)) vAmbiente=aEnvCode;
				else vAmbiente=chooseEnv();
	        	if (StringUtility.isEmptyString(vAmbiente) || UIEnvironmentManager.NONE.equalsIgnoreCase(vAmbiente)) 
	        	{
					return;
	        	}
	        	SessionManager.getInstance().getTransaction().setIU_EnvCode_DecodeEnv(vAmbiente);
				
	        		// An external request mirror panel first has its request manager hidden
	        		// through its own module port, before servers and listeners are destroyed.
	        		if (this.getActivePanel() instanceof ExtRequestMirrorPanel)
	        		{
	        			ExtRequestMirrorPanel vPanel=(ExtRequestMirrorPanel)this.getActivePanel();
	        			UIExternalInvoker vInvoker=new UIExternalInvoker(vPanel.getExternalModulePort());
	    				vInvoker.hideRequestManager(this, vPanel.getStackCode(), vPanel.getStackCode(), true);
	        		}
	        		UIExternalServersManager.destroyAllServer();
	        		UIExternalListenersManager.destroyAllListener(true);
	        		
	        		UICacheUtility.getInstance().clearAll();
	        		
	        		// In modes 1 and 2 the server connection thread is stopped and the client
	        		// node, if present, is stopped and cleared.
	        		if (MainApplication.MODE==1||MainApplication.MODE==2)
	        		{
	        			MainApplication.SERVER_CONN_THREAD.stopThread();
	        			if (MainApplication.getLoocupClient()!=null)
	        			{
	        				MainApplication.getLoocupClient().stopNode();
	        				MainApplication.setLoocupClient(null);
	        			}
	        		}
	        		
	        		SessionManager.getInstance().getTransaction().initOpenedFrames();
	        		
	        		// The module stack starts empty before the first menu of the new environment
	        		// is loaded.
	        		iOpenedModules=new Stack<UIStackableObject>();
	        		String vFunzioneStart=this.loadFirstMenuForEnvironment(true);
	        		
	        		ls.setEnvironmentManager(new UIEnvironmentManager(ls));
	        		
	        		this.buildAndSetTitle();
	        	
	        		this.setFrameCode(this.buildFrameCode());
	        		// The frame registers itself again under a freshly built frame code, since the
	        		// opened-frame list was just reinitialised.
	        		this.getOpenedFrames().put(this.getFrameCode(), this);
	        		
	        		// Failures while unplugging the field framework are logged and do not stop the
	        		// switch.
	        		if (UIFieldFrameworkManager.getInstance().getFramework()!=null)
	        		{
	        			try
	        			{
	        				UIFieldFrameworkManager.getInstance().unplugAll();
	        				LogManager.info(LogManager.LOGGER.FIELD,"UIFieldFrameworkManager.unplugAll() in EnvirontmentSwitch");
	        			}
	        			catch (Throwable t) 
	        			{ 
	        				LogManager.error(LogManager.LOGGER.FIELD,"UIFieldFrameworkManager.unplugAll() in EnvirontmentSwitch: "+t.getMessage(),t); 
	        			}
	        		}
	        		if (SPIIoTFrameworkManager.getInstance().getFramework()!=null)
	        		{
	        			try
	        			{
	        				SPIIoTFrameworkManager.getInstance().unplugAll();
	        				LogManager.info(LogManager.LOGGER.IOTSPI,"SPIIoTFrameworkManager.unplugAll()");
	        			}
	        			catch (Throwable t) 
	        			{ 
	        				LogManager.error(LogManager.LOGGER.IOTSPI,"SPIIoTFrameworkManager.unplugAll(): "+t.getMessage(),t); 
	        			}
	        		}
	        		LogManager.info(LogManager.LOGGER.IOTSPI,"SPIIotFrameworkManager.init() in EnvirontmentSwitch");
	        		// IoT is initialised before the field framework, because its connector list
	        		// decides below whether the field framework is initialised at all.
	        		if (SPIIoTFrameworkManager.getInstance().init())
	        		{
	        			LogManager.logStartup("TIM", "IOTINIT", "Inizializzazione interfaccia con IoT OK in EnvirontmentSwitch", "");
	        		}
	        		else
	        		{
	        			LogManager.logStartup("TIM", "IOTINIT", "Inizializzazione interfaccia con IoT fallita in EnvirontmentSwitch", "");
	        		}
	        		// When IoT reports at least one field connector, UIFieldFrameworkManager.init
	        		// is skipped; a null framework, a null list or an empty list lets it run.
	        		if (SPIIoTFrameworkManager.getInstance().getFramework()!=null && SPIIoTFrameworkManager.getInstance().getFramework().getFieldConnectorList()!=null && SPIIoTFrameworkManager.getInstance().getFramework().getFieldConnectorList().size()>=1)
	        		{
	        			LogManager.info(LogManager.LOGGER.FIELD,"SPIIoTFrameworkManager presenta plugin attivi, inibisco inizializzazione di UIFieldFrameworkManager");
	        		}
	        		else 
	        		{
	        			LogManager.info(LogManager.LOGGER.FIELD,"SPIIoTFrameworkManager non presenta plugin attivi, vado con UIFieldFrameworkManager.init() in EnvirontmentSwitch");
	        			if (UIFieldFrameworkManager.getInstance().init())
	        			{
	        				LogManager.logStartup("TIM", "FLDINIT", "Inizializzazione interfaccia col campo effettuata", "");
	        			}
	        			else 
	        			{
	        				LogManager.logStartup("TIM", "FLDINIT", "Inizializzazione interfaccia col campo fallita", "");
	        			}
	        		}
	        		
	        		
	        		if (UILOA38FrameworkManager.getInstance().getFramework()!=null) 
	        		{	
	        			UILOA38FrameworkManager.getInstance().unplugAll();
	        			LogManager.info(LogManager.LOGGER.A38,"UILOA38FrameworkManager.unplugAll() in EnvirontmentSwitch");
	        		}
	        		
	        		LogManager.info(LogManager.LOGGER.A38,"UILOA38FrameworkManager.init() in EnvirontmentSwitch");
	        		if (UILOA38FrameworkManager.getInstance().init())
	        		{
	        			LogManager.logStartup("TIM", "A38INIT", "Inizializzazione interfaccia con i Webservice OK in EnvirontmentSwitch", "");
	        		}
	        		else
	        		{
	        			LogManager.logStartup("TIM", "A38INIT", "Inizializzazione interfaccia con i Webservice fallita in EnvirontmentSwitch", "");
	        		}
	        		
	        		
	        		// The WsC framework is unplugged and initialised here, after the first LOA38
	        		// init.
	        		if (SPIWsCFrameworkManager.getInstance().getFramework()!=null) 
	        		{	
	        			SPIWsCFrameworkManager.getInstance().unplugAll();
	        			LogManager.info(LogManager.LOGGER.WSCSPI,"SPIWsCFrameworkManager.unplugAll() in EnvirontmentSwitch");
	        		}
	        		LogManager.info(LogManager.LOGGER.WSCSPI,"SPIWsCFrameworkManager.init() in EnvirontmentSwitch");
	        		if (SPIWsCFrameworkManager.getInstance().init())
	        		{
	        			LogManager.logStartup("TIM", "WSCINIT", "Inizializzazione interfaccia SPIWsc OK in EnvirontmentSwitch", "");
	        		}
	        		else
	        		{
	        			LogManager.logStartup("TIM", "WSCINIT", "Inizializzazione interfaccia SPIWsC fallita in EnvirontmentSwitch", "");
	        		}
	        		
	        		// As with IoT above, at least one WsC connector skips the
	        		// UILOA38FrameworkManager.init call in the else branch.
	        		if (SPIWsCFrameworkManager.getInstance().getFramework()!=null && SPIWsCFrameworkManager.getInstance().getFramework().getFieldConnectorList()!=null && SPIWsCFrameworkManager.getInstance().getFramework().getFieldConnectorList().size()>=1)
	        		{
	        			LogManager.info(LogManager.LOGGER.A38,"SPIWscFrameworkManager presenta plugin attivi, inibisco inizializzazione di UILOA38FrameworkManager in EnvirontmentSwitch");
	        		}
	        		else 
	        		{
	        			LogManager.info(LogManager.LOGGER.A38,"SPIWscFrameworkManager non presenta plugin attivi, vado con UILOA38FrameworkManager.init() in EnvirontmentSwitch");
	        			if (UILOA38FrameworkManager.getInstance().init())
	        			{
	        				LogManager.info(LogManager.LOGGER.A38,"Inizializzazione interfaccia con i web service effettuata in EnvirontmentSwitch");
	        			}
	        			else
	        			{
	        				LogManager.warn(LogManager.LOGGER.A38,"Inizializzazione interfaccia col i web service fallita in EnvirontmentSwitch");
	        			}
	        		}
	        		
	        		
	        		if (UILOA39FrameworkManager.getInstance().getFramework()!=null)
	        		{
	        			UILOA39FrameworkManager.getInstance().unplugAll();
	        			LogManager.info(LogManager.LOGGER.WSPSPI,"UILOA39FrameworkManager.unplugAll() in EnvirontmentSwitch");
	        		}
	        		LogManager.info(LogManager.LOGGER.WSPSPI,"UILOA39FrameworkManager.init() in EnvirontmentSwitch");
	        		
	        		if (UILOA39FrameworkManager.getInstance().init())
	        		{
	        			LogManager.logStartup("TIM", "A39INIT", "Inizializzazione esposizione funzioni pubbliche effettuata", "");
	        		}
	        		else
	        		{
	        			LogManager.logStartup("TIM", "A39INIT", "Inizializzazione esposizione funzioni pubbliche fallita", "");
	        		}
	        		
	        				        		
	        		
	        		// One notification manager is set up on the tray port and one on the client
	        		// port, both bound to this frame.
	        		UIExternalInvoker vExtInvoker=new UIExternalInvoker(SMETRAY_PORT);
	    			vExtInvoker.initNotificationManager(this);
	    			vExtInvoker=new UIExternalInvoker(SMEUICLT_PORT);
	    			vExtInvoker.initNotificationManager(this);
	        		
	        		// The first function of the new environment is started only after all
	        		// frameworks and notification managers are in place.
	        		this.callFirstFuncion(vFunzioneStart,iFirstXmlAsDoc);
	        		
	        		// wait for the previous server connection thread to terminate before starting a new one
	        		synchronized(this)
	        		{
	        			// Polls in 200 ms slices. wait must hold this frame's monitor, hence the
	        			// synchronized block, and an interrupt is only logged, so the loop keeps
	        			// waiting until the old thread has ended.
	        			while (MainApplication.SERVER_CONN_THREAD.isAlive())
	                	{	                	
	                		try {this.wait(200);} catch (InterruptedException vExc){LogManager.error(vExc);}			
	                	}
	        		}
	        		
	        		BCSingletonManager.getInstance();
	        		
	        		// The business-continuity settings are reloaded before their primary and
	        		// backup addresses and ports are read for the new connection thread.
	        		BCSingletonManager.reload();
	        		MainApplication.SERVER_CONN_THREAD=new ServerConnectionThread(MainApplication.MODE,BCSingletonManager.BC_SERVER_IP, BCSingletonManager.BC_SERVER_PORT,BCSingletonManager.BC_BACKUP_SERVER_IP, BCSingletonManager.BC_BACKUP_SERVER_PORT);                	
	            	MainApplication.SERVER_CONN_THREAD.start();
			}	
			else 
			{
				ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0019"));
			}		
		 }
		 else 
		 {
			 ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0018"));
		 }
		
	 }
	
}
