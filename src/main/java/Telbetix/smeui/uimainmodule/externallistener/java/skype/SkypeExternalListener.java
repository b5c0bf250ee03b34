/*
 * Turns chat messages from the running Skype client into GUI events and keeps a background thread
 * that sends periodic ping events while connected. After initialize registers the listener
 * callbacks and starts the thread, run calls ping in a loop. For each sent or received chat
 * message, getFunInputStructure builds the function input, getChatMessageInfo serializes the
 * message to XML as its input, and sendEvt dispatches it. The isConnected flag is shared by
 * initialize, destroy, the stream callbacks and ping, and it decides whether ping sends anything.
 */
package Telbetix.smeui.uimainmodule.externallistener.java.skype;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uiexternalservices.UILoocupSession;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.EvtEvent;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.externallistener.java.UIJavaExternalListener;
import Telbetix.smeui.uimainmodule.externallistener.java.UIJavaExternalListenerInterface;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.skype.Application;
import com.skype.ApplicationListener;
import com.skype.Call;
import com.skype.CallListener;
import com.skype.Chat;
import com.skype.ChatMessage;
import com.skype.ChatMessageListener;
import com.skype.Friend;
import com.skype.Skype;
import com.skype.SkypeException;
import com.skype.Stream;
import com.skype.User;
import com.skype.VoiceMail;
import com.skype.VoiceMailListener;

import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.Element;

public class SkypeExternalListener extends Thread  implements UIJavaExternalListenerInterface,ApplicationListener, ChatMessageListener, CallListener, VoiceMailListener {
	
	/**
	 * Set by initialize and read by run, ping and getFunInputStructure, so those must not run
	 * before initialize has been called.
	 */
	UIJavaExternalListener iListener = null;
	/**
	 * Only ping reads this flag; it is written from initialize, destroy and the connected and
	 * disconnected stream callbacks.
	 */
	boolean isConnected = false;
	
	/**
	 * Unregisters the chat, call and voicemail callbacks and clears isConnected, so ping stops
	 * sending events. The polling thread started by initialize keeps looping.
	 */
	public void destroy() {
		Skype.removeChatMessageListener(this);
		Skype.removeCallListener(this);
		Skype.removeVoiceMailListener(this);
		isConnected = false;		
	}

	public boolean initialize(UILoocupSession aLoocupSession,UIJavaExternalListener aListener) {
		iListener = aListener;
		// The Skype application and stream diagnostics are only set up in debug mode; in normal
		// mode initialization goes straight to listener registration.
		if (MainApplication.DEBUG) {
			LogManager.logSYSOUT("Skype Listener: Installed Path= " + Skype.getInstalledPath());
			Application application = null;
			try {
				// If the application cannot be added, initialize returns false before any callback
				// is registered and before the thread starts.
				application = Skype.addApplication("Loocup");
			} catch (SkypeException e) {
				LogManager.error(e);
				return false;
			}
			if (application  != null ) {
				application.addApplicationListener(this);
				try {
					Friend[] f = application.getAllConnectableFriends();
					for (int i = 0; i < f.length; i++) {
						LogManager.logSYSOUT("Skype Listener:" + f[i].getId() + ": " + f[i].getDisplayName());
					}	
				} catch (SkypeException e) {
					LogManager.error(e);
				}
				try {
					Stream[] s = application.getAllStreams();
					for (int i = 0; i < s.length; i++) {
						LogManager.error("Skype Listener:stream " + i + " :" + s[i].getId());
					}	
				} catch (SkypeException e) {
					LogManager.error(e);
				}				
			} else {
				return false; 
			}
		}			

		// A failure here returns false with isConnected still false and the thread not started,
		// though some listeners may already be registered.
		try {
			Skype.addChatMessageListener(this);
			Skype.addCallListener(this);
			Skype.addVoiceMailListener(this);
		} catch (SkypeException e) {
			LogManager.error(e);
			return false;
		}
		
		this.isConnected = true;
		// A Thread can be started only once, so a second successful initialize on the same object
		// throws IllegalThreadStateException here.
		this.start();

		return true;
	}
	
	public void run() {
		// The loop has no exit condition. An interrupt only cuts the current sleep short and the
		// next ping follows at once.
		while (true) {
			try {
				this.ping(MainGuiFrame.getFramePrincipale());
				// The polling interval comes from the listener configuration and is passed to
				// Thread.sleep as milliseconds.
				sleep(this.iListener.getPolling());
				Thread.yield();
			} catch (InterruptedException e) {
			}
		}
	}	

	public String ping(MainGuiFrame aFrame) {
		if (( isConnected == true )) {
			// For example, with managing service S and listener code L the text is "F(EVT;S;PNG)
			// LISTENER(L)", which UIFunctionDecoder parses into the input structure.
			String vFun = "F(EVT;"+iListener.getManagingEvtService()+";PNG) LISTENER("+iListener.getCodice()+")";
			UIFunInputStructure vStruct = (new UIFunctionDecoder(vFun)).getFunInput();
			vStruct.setInput("Effettuato ping");
			EvtEvent vEvt = (EvtEvent)(new FunctionToGuiEventDecoder(this)).getGuiEvent(vStruct);
			aFrame.guiActionRequested(vEvt,false);
			// Returns "PING" when an event was dispatched and an empty string when disconnected.
			return "PING";
		} else {
			return "";
		}
	}

	public String sendEvt(MainGuiFrame aFrame,UIFunInputStructure aFunInput) {
		EvtEvent vEvt = (EvtEvent) (new FunctionToGuiEventDecoder(this)).getGuiEvent(aFunInput);		
		LogManager.logSYSOUT("SkypeExternalListener - inviato evento:"+aFunInput);
		// With no focused frame, the event goes to the current session transaction instead of a
		// window.
		if (aFrame == null) {
	        SessionManager.getInstance().getTransaction().guiActionRequested(vEvt,false);
		} else {
			aFrame.guiActionRequested(vEvt,false);
		}
		// The return value is always null; callers get no result from the dispatch.
		return null;
	}

	public void connected(Stream aStream) throws SkypeException {
		LogManager.error("connected");
		this.isConnected = true;
	}

	public void disconnected(Stream aStream) throws SkypeException {
		LogManager.error("disconnected");
		this.isConnected = false;
	}

	public void chatMessageReceived(ChatMessage aMessage) throws SkypeException {
		// getFunInputStructure defaults the method to "SKY.MRE" for received messages;
		// chatMessageSent passes "SKY.MSE".
		UIFunInputStructure vFunInput = getFunInputStructure("SKY.MRE", aMessage.getSenderId());
		vFunInput.setInput(getChatMessageInfo(aMessage));		
		LogManager.error("messaggio ricevuto:" + aMessage.getContent());
		sendEvt(MainGuiFrame.getFocusedGuiFrame(), vFunInput);
	}

	/**
	 * Builds an EVT function input tagged with the listener code and the sender's id as USERID.
	 * The service comes from the listener's "Service" parameter.
	 */
	private UIFunInputStructure getFunInputStructure(String aMetodo,String aUser) {
		UIFunInputStructure vFunInput = new UIFunInputStructure();
		vFunInput.setMessaggio("FUN");
		vFunInput.setProgramma("EVT");
		vFunInput.setFunzione(this.iListener.getParameterValue("Service"));
		String vMetodo = this.iListener.getParameterValue("Method");
		// A non-empty "Method" parameter overrides the default. For example, if it is unset, a
		// received message produces method "SKY.MRE".
		if (StringUtility.isEmpty(vMetodo)) {
			vMetodo = aMetodo;
		}
		vFunInput.setMetodo(vMetodo);
		vFunInput.setTipoOggetto1("IN");
		vFunInput.setParametroOggetto1("SKY");
		vFunInput.setParamValue("USERID",aUser);
		vFunInput.setListener(this.iListener.getCodice());
		return vFunInput;
	}

	public void chatMessageSent(ChatMessage aMessage) throws SkypeException {
		LogManager.error("messaggio spedito:"+aMessage.getContent());
		UIFunInputStructure vFunInput = getFunInputStructure("SKY.MSE", aMessage.getSenderId());
		vFunInput.setInput(getChatMessageInfo(aMessage));
		sendEvt(MainGuiFrame.getFocusedGuiFrame(), vFunInput);	
	}

	private String getChatMessageInfo(ChatMessage aMessage) {
		// Produces a Skype root element with a Message child, which holds a Sender and a Chat
		// child. Any exception from the required attributes makes the whole method return an empty
		// string.
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString("<Skype/>");
		try {
			Element vMsg = vDoc.getRootElement().addElement("Message");
			vMsg.addAttribute("Type",aMessage.getType().toString())
			    .addAttribute("Content",aMessage.getContent())
			    .addAttribute("Id",aMessage.getId())
			    .addAttribute("Status",aMessage.getStatus().toString())
			    .addAttribute("Time",aMessage.getTime().toString());
			User vSender = aMessage.getSender();			
			vMsg.addElement("Sender")
				.addAttribute("Id",aMessage.getSenderId())
			    .addAttribute("About",vSender.getAbout())
			    .addAttribute("City",vSender.getCity())
			    .addAttribute("Country",vSender.getCountry())
			    .addAttribute("DisplayName",vSender.getDisplayName())
			    .addAttribute("FullName",vSender.getFullName())
			    .addAttribute("HomePageAddress",vSender.getHomePageAddress())
			    .addAttribute("HomePhone",vSender.getHomePhone())
			    .addAttribute("Lauguage",vSender.getLauguage())
			    .addAttribute("MobilePhone",vSender.getMobilePhone())
			    .addAttribute("MoodMessage",vSender.getMoodMessage())
			    .addAttribute("OfficePhone",vSender.getOfficePhone())
			    .addAttribute("Province",vSender.getProvince());
			// Birth day, online status and sex are each wrapped separately, so a failure on one
			// only drops that attribute, which is added to the Message element, not Sender.
			try {
				vMsg.addAttribute("BirthDay",vSender.getBirthDay().toString());
			} catch (Exception e) {			
			}
			try {
				vMsg.addAttribute("OnlineStatus",vSender.getOnlineStatus().toString());
			} catch (Exception e) {			
			}
			try {
				vMsg.addAttribute("Sex",vSender.getSex().toString());
			} catch (Exception e) {			
			}
			Chat vChat = aMessage.getChat();
			Element vChatElem = vMsg.addElement("Chat")
				.addAttribute("Id",vChat.getId())
				.addAttribute("WindowTitle",vChat.getWindowTitle());
				try {
					// Chat status and time are written onto the Chat element, next to the
					// message's own Status and Time attributes set above.
					vChatElem.addAttribute("Status",vChat.getStatus().toString());
				} catch (Exception e) {			
				}
				try {
					vChatElem.addAttribute("Time",vChat.getTime().toString());
				} catch (Exception e) {			
				}
			try {
				// The document is serialized twice, once for the log and once for the return
				// value.
				LogManager.logSYSOUT(UIXmlUtilities.writeToStringFromDocument(vDoc));
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException e) {
				LogManager.error(e);
				return "";
			}			
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Calls and voicemails are received as callbacks but produce no event.
	 */
	public void callMaked(Call aCall) throws SkypeException {
	}
	
	public void callReceived(Call aCall) throws SkypeException {
	}

	public void voiceMailMade(VoiceMail aVoiceMail) throws SkypeException {
	}

	public void voiceMailReceived(VoiceMail aVoiceMail) throws SkypeException {
	}

}
