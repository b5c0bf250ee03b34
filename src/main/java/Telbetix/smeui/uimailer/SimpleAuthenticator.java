/*
 * Supplies mail credentials on demand by asking the user. getPasswordAuthentication shows a Swing
 * login dialog pre-filled from constructor values or from what the mail request reports. On OK it
 * stores the entered user and password in the IMAP_USER and IMAP_PASSWORD variables and returns
 * them; any other answer returns null. buildAuthenticationG30 is a separate path: it pre-fills a
 * setup XML from the IMAP_SYSTEM, IMAP_USER and IMAP_PASSWORD variables and shows it through the
 * setup dialog engine. It then reads Account and Password back from the returned Setup element.
 * Values given to the constructor take precedence over the request's prompt, protocol, host and
 * port.
 */
package Telbetix.smeui.uimailer;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uisetup.SetupUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.dom4j.Document;
import org.dom4j.Element;

public class SimpleAuthenticator extends Authenticator
{
    Frame frame;

    /**
     * -1 means "not given"; then the port reported by the mail request is used instead.
     */
    int iPort = -1;

    String iProtocol = null;

    String iUsername;

    String iPassword;

    /**
     * Resolved only by the seven-argument constructor and left null when the lookup fails, so the
     * host shown then comes from getRequestingSite.
     */
    InetAddress iAddress = null;

    String iServer = "localhost";

    String iPrompt = null;
    
    /**
     * Read only by buildAuthenticationG30, and only if setFunInput was called beforehand.
     */
    private UIFunInputStructure iFunInput;

    public SimpleAuthenticator(Frame f)
    {
        frame = f;
    }

    public SimpleAuthenticator(Frame f, String aPrompt, String aProtocol,
            String aServer, int aPort, String aUser, String aPassword)
    {
        this(f);
        iUsername = aUser;
        iPassword = aPassword;
        iPort = aPort;
        iProtocol = aProtocol;
        iServer = aServer;
        iPrompt = aPrompt;


        try
        {
            // The name lookup happens once, here, rather than each time credentials are requested.
            iAddress = InetAddress.getByName(iServer);
        }
        catch (UnknownHostException ex)
        {
            LogManager.error(ex);
            iAddress = null;
        }
    }

    public void setFunInput(UIFunInputStructure aFunInput)
    {
        iFunInput = aFunInput;
    }
    
    /**
     * Every credential request from the mail session goes through the Swing dialog path.
     */
    protected PasswordAuthentication getPasswordAuthentication()
    {
        return buildAuthentication();
    }
    
    protected PasswordAuthentication buildAuthenticationG30() {
        String prompt = iPrompt == null ? getRequestingPrompt() : iPrompt;
        if (prompt == null)
            prompt = "Please login...";
        String protocol = iProtocol == null ? getRequestingProtocol()
                : iProtocol;
        if (protocol == null)
            protocol = "Unknown protocol";
        
        Document vSuggDoc = null;
        // A suggestion document is built only when at least one IMAP variable exists; otherwise
        // null is passed as the suggestion.
        if (UIVariableManager.getVariable("IMAP_SYSTEM")!=null || 
            UIVariableManager.getVariable("IMAP_USER")!=null || 
            UIVariableManager.getVariable("IMAP_PASSWORD")!=null)
        {
            String vSuggString = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>\r\n";
            vSuggString += "<Base><SecList><Setup Server=\"\" Account=\"\" Password=\"\"/></SecList></Base>";
            
            vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString(vSuggString);
            Element vSetup = (Element) vSuggDoc.getRootElement().selectSingleNode("//Setup");
            // dom4j addAttribute overwrites an existing attribute's value, so each present
            // variable replaces one empty placeholder and absent ones stay "".
            if (vSetup != null) {
                if (UIVariableManager.getVariable("IMAP_SYSTEM")!=null)
                    vSetup.addAttribute("Server", UIVariableManager.getVariable("IMAP_SYSTEM").getValore());
                if (UIVariableManager.getVariable("IMAP_USER")!=null)
                    vSetup.addAttribute("Account", UIVariableManager.getVariable("IMAP_USER").getValore());
                if (UIVariableManager.getVariable("IMAP_PASSWORD")!=null)
                    vSetup.addAttribute("Password", UIVariableManager.getVariable("IMAP_PASSWORD").getValore());
            }
        }
        
        // setup grafico
        String vCfgConfName = "**";
       
        String vCfgUserName = MainGuiFrame.getUser();
        String vCfgAmbName = MainGuiFrame.getDescAmbiente();

        String[] vSezArr = new String[] { "Login" };            
        String vParam = SetupUtility.getG30Param(true, 8, true, false);
        UIFunInputStructure vFun = SetupUtility.paramsToFun("GES.EDT", vParam, new Oggetto("RE", "U-", "G.SER.IMA", "Setup FRM"), 
                vCfgAmbName, vCfgUserName, vCfgConfName, null, vSuggDoc != null ? vSuggDoc.asXML() : null, new Oggetto("RE", "L-", "SER_IMAP", "Configuratore FRM"), vSezArr);         
        
        // Copies only the graphical setup from the stored input; the rest of the function comes
        // from the parameters built above.
        if (iFunInput != null)
            vFun.setSetupGrafico(iFunInput.getSetupGrafico());
        UIDialogSetupEngine vDlg = new UIDialogSetupEngine(this.frame, MainGuiFrame.getFocusedGuiFrame(), vFun);
        String vData = vDlg.getResult();
        // A null dialog result means no data came back, and no credentials are returned.
        if (vData == null)
            return null;
        
        Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vData);
        String vUsername = null;
    	String vPassword = null;
    	
    	LogManager.logSYSOUT("Dati Login ricevuti");
    	
    	Element vSetup = null;
    	
    	// If the XML cannot be parsed or has no Setup element, the fields are left unchanged, but
    	// a PasswordAuthentication with null user and password is still returned rather than null.
    	if (vDoc != null)
    	{
        	vSetup = (Element) vDoc.getRootElement().selectSingleNode("//Setup");
        	if (vSetup != null)
        	{
	        	vUsername = vSetup.attributeValue("Account");
	        	vPassword = vSetup.attributeValue("Password");
	        	
	        	iUsername = vUsername;
	        	iPassword = vPassword;
        	}
        }

        String vEditedUser = vUsername;
        String vEditedPwd = vPassword;
        
        String host = null;
        InetAddress inet = iAddress == null ? getRequestingSite()
                : iAddress;
        if (inet != null)
            host = inet.getHostName();
        if (host == null)
            host = "Unknown host";
        String port = "";
        int portnum = iPort == -1 ? getRequestingPort() : iPort;
        if (portnum != -1)
            port = ", port " + portnum + " ";

        String info = "Connecting to " + protocol + " mail service on host "
                + host + port;
  
        return new PasswordAuthentication(vEditedUser,vEditedPwd);
    }
    
    
    private PasswordAuthentication buildAuthentication() {
        // Fallback order: the constructor value, then the request's value, then a fixed text; e.g.
        // with no prompt anywhere, the label reads "Please login...".
        String prompt = iPrompt == null ? getRequestingPrompt() : iPrompt;
        if (prompt == null)
            prompt = "Please login...";
        String protocol = iProtocol == null ? getRequestingProtocol()
                : iProtocol;
        if (protocol == null)
            protocol = "Unknown protocol";

        String host = null;
        InetAddress inet = iAddress == null ? getRequestingSite()
                : iAddress;
        if (inet != null)
            host = inet.getHostName();
        if (host == null)
            host = "Unknown host";
        String port = "";
        // E.g. iPort 993 adds ", port 993 " to the info line; if both iPort and the requested port
        // are -1, the port is omitted.
        int portnum = iPort == -1 ? getRequestingPort() : iPort;
        if (portnum != -1)
            port = ", port " + portnum + " ";

        String info = "Connecting to " + protocol + " mail service on host "
                + host + port;

        // JComponent is abstract, so an empty anonymous subclass is used as a plain container for
        // the form.
        JComponent d = new JComponent()
        { };
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        d.setLayout(gb);
        // set basic constraints
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        // REMAINDER makes each of the two info labels fill a whole row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.0;
        d.add(constrain(new JLabel(info), gb, c));
        d.add(constrain(new JLabel(prompt), gb, c));
        // now change constraints for following components
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        d.add(constrain(new JLabel("Username:"), gb, c));
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        // getDefaultUserName supplies the session's default user when none was passed in.
        String user = iUsername == null ? getDefaultUserName()
                : iUsername;
        JTextField username = new JTextField(user, 20);

        d.add(constrain(username, gb, c));
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 0;
        d.add(constrain(new JLabel("Password:"), gb, c));
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        String pwd = iPassword == null ? "" : iPassword;
        final JPasswordField password = new JPasswordField(pwd, 20);
        d.add(constrain(password, gb, c));
        // Focus goes to the password field when a user name is already filled in, so the user can
        // type the password straight away.
        if (user != null && user.length() > 0)
            
            password.requestFocus();
        else
            username.requestFocus();
        int result = ExtendedOptionPane.showConfirmDialog(frame, d, "Login",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Only OK returns credentials; Cancel or closing the dialog returns null.
        if (result == JOptionPane.OK_OPTION)
        {
            String vEditedUser = username.getText();
            char[] vPwdArr = password.getPassword();
            // JPasswordField returns a char array, which is turned into a String for the variable
            // store and for PasswordAuthentication.
            String vEditedPwd = new String(vPwdArr);
            
            // These variables are the ones buildAuthenticationG30 later reads to pre-fill its
            // setup form.
            UIVariableManager.setVarValue("IMAP_USER", vEditedUser);
            UIVariableManager.setVarValue("IMAP_PASSWORD", vEditedPwd);
            return new PasswordAuthentication(vEditedUser,
                    vEditedPwd);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Returns the same component, so setting constraints and adding can happen in one expression.
     */
    private Component constrain(Component cmp, GridBagLayout gb,
            GridBagConstraints c)
    {
        gb.setConstraints(cmp, c);
        return cmp;
    }
}
