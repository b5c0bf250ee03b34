/*
 * Bridges the desktop client and a browser page on one server host, using two JMS queues named
 * after the server session id. initialize connects to the broker at port 7676 and sends on the
 * "ECTS" queue while listening on the "ESTC" queue. It then opens the system browser on a page at
 * port 8080, passing user, password and session id as query parameters. requestAction sends a
 * function input as text on the first queue. Each incoming message is turned into a string and
 * passed to the current session transaction. initialize must run first, because requestAction uses
 * the session and producer it creates.
 */
package Telbetix.smeui.uiinternalweb;

import Telbetix.smec_s.utility.BrowserLauncher;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import com.sun.messaging.ConnectionFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

public class ExternalBrowserManager
{
    private String iJMSServerURL;
    private Connection iJMSConnection; 
    private Session iJMSSession,iJMSSession2;
    private MessageProducer iMessageProducer;
    /**
     * Read once, in the constructor; both queue names and the URL's qbn parameter come from it, so
     * the page and the client use matching queues.
     */
    String iSessionID = null;
    private String iServerAddress = "localhost";
    private String iServerPagePath = "/Agenda/faces/external/loocupLogin.xhtml";

    public ExternalBrowserManager()
    {
        super();
        iSessionID = MainGuiFrame.getServerSessionID();
    }
    
    public boolean initialize(UIFunInputStructure aFunInpStr)
    {
        boolean vResult = false;
        if (!StringUtility.isEmptyString(aFunInpStr.getInput()))
            iServerAddress = aFunInpStr.getInput();
        try
        {
            ConnectionFactory vConnectionFactory = new ConnectionFactory();
            vConnectionFactory.setProperty("imqAddressList", iServerAddress+":7676" );
            iJMSConnection = vConnectionFactory.createConnection();
            iJMSSession = iJMSConnection.createSession(false,Session.AUTO_ACKNOWLEDGE);
            
            Destination vTransmitQueue = iJMSSession.createQueue("ECTS"+iSessionID);
            iMessageProducer = iJMSSession.createProducer(vTransmitQueue);
            
            // Receiving uses its own session, so listener deliveries never share the session that
            // requestAction sends on.
            iJMSSession2 = iJMSConnection.createSession(false,Session.AUTO_ACKNOWLEDGE);
            Destination vReceiveQueue = iJMSSession2.createQueue("ESTC"+iSessionID);
            MessageConsumer vReceiveConsumer = iJMSSession2.createConsumer(vReceiveQueue);
            vReceiveConsumer.setMessageListener(new MessageReceiveListener());

            // Messages reach the listener only after start, and the listener is already set at
            // this point.
            iJMSConnection.start();
                        
            // User and password are URL-encoded so characters such as '&' or spaces cannot break
            // the query string.
            String vURL = "http://"+iServerAddress+":8080"+iServerPagePath+"?username="+URLEncoder.encode(MainGuiFrame.getUser(), "UTF-8")+
               "&password="+URLEncoder.encode(MainGuiFrame.getPassword(), "UTF-8")+"&qbn="+iSessionID;
            BrowserLauncher.openURL(vURL);
            // The send's result is ignored, so this method still returns true when that first send
            // fails.
            if (!StringUtility.isEmptyString(aFunInpStr.getCodiceOggetto1()))
                requestAction(aFunInpStr);     
            vResult = true;
        }
        catch (MalformedURLException vExc)
        {
            LogManager.error("External URL not valid. "+vExc.getMessage());          
        }
        catch (IOException vExc)
        {
            LogManager.error("External browser opening error. "+vExc.getMessage());
        }
        catch (JMSException vExc)
        {           
            LogManager.error("JMS queue creation error. "+vExc.getMessage());            
        }
        // Stays false if any step threw; connections or sessions created before the failure are
        // kept in the fields.
        return vResult;
    }
    
    public boolean requestAction(UIFunInputStructure aFunInpStr)
    {
        boolean vResult = false;
        try
        {
            // Needs a successful initialize: with null fields this throws NullPointerException,
            // which the JMSException catch does not handle.
            ObjectMessage vMessage = iJMSSession.createObjectMessage();
            // The payload is the text from toString(false), not the structure object itself.
            vMessage.setObject(aFunInpStr.toString(false));
            iMessageProducer.send(vMessage);
            vResult = true;
        }
        catch (JMSException e)
        {
            
        }
        return vResult;
    }
    
    public void manageRequest(String aReq)
    {
       SessionManager.getInstance().getTransaction().guiActionRequested(aReq);             
    }
    
    public void close()
    {
        try
        {
            iJMSConnection.close();
            iJMSSession.close();
        }
        catch (JMSException e)
        {

        }
    }
    
    private class MessageReceiveListener implements MessageListener
    {
        public void onMessage(Message aMsg)
        {
           try
           {
               // Every incoming message is cast to ObjectMessage; any other message type throws a
               // ClassCastException that this catch does not cover.
               manageRequest(((ObjectMessage)aMsg).getObject().toString());
           }
           catch (JMSException vExc)
           {
               LogManager.error(vExc);
           }
        }
    }
    
   
}
