/*
 * Connects a node named BACKUP_NODE to a node server and exchanges XML requests with other nodes.
 * Incoming XMLREQUEST messages are answered locally through UIXmlService and sent back as
 * XMLRESPONSE. An incoming XMLRESPONSE is parked in iXmlResponseBuffer under its request code, and
 * any thread blocked in requestXML is woken. Connection changes are only logged after the
 * inherited handling.
 */
package Telbetix.smeui.uiserverside.businesscontinuity;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiserverside.nodes.Node;
import Telbetix.smeui.uiserverside.nodes.NodeIdentifier;
import Telbetix.smeui.uiserverside.nodes.NodeMessage;
import Telbetix.smeui.uiserverside.nodes.NodeServer;
import Telbetix.smeui.uiserverside.nodes.XmlRequestData;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;
import java.util.Hashtable;

public class BCBackupNodeToBackupServer extends Node {

	/**
	 * XMLRESPONSE payloads keyed by request code. Message handling fills it and the waiting
	 * requestXML call removes each entry, so it is shared between threads.
	 */
	private Hashtable iXmlResponseBuffer = new Hashtable();
	private BCBackupController iBCBackupController = null;
	/**
	 * Monitor that requestXML waits on and that the XMLRESPONSE branch notifies; it guards the
	 * wait and wake, not the table.
	 */
	private Object iLockObj = new Object();
	
	/**
	 * Leaves the controller null and, unlike the other constructor, does not call init().
	 */
	public BCBackupNodeToBackupServer() {
		super();
	}
	

	//==========================================================================

	public BCBackupNodeToBackupServer(BCBackupController aBCBackupController,String aPrimaryServerAddres,int aPort) throws IOException {
		super("BACKUP_NODE",aPrimaryServerAddres,aPort);
		iBCBackupController = aBCBackupController;
		init();
	}
	
	//==========================================================================

	/* (non-Javadoc)
	 * @see Telbetix.smeui.uiserverside.nodes.Node#handleMessage(Telbetix.smeui.uiserverside.nodes.NodeMessage)
	 */
	protected void handleMessage(NodeMessage aNodeMessage) {
		switch(aNodeMessage.getOperationCode()) {
		case NodeServer.BROADCAST_CMD:
		case NodeServer.COMMAND:
			Object vFunctionObj = aNodeMessage.getMsgContent();
			UIFunInputStructure vFunInpStr = null;
			// Only a UIFunInputStructure payload whose method starts with EVT, compared in upper
			// case, reaches manageEventsNotify; other payloads are ignored.
			if(vFunctionObj instanceof UIFunInputStructure) {
			   vFunInpStr = (UIFunInputStructure)vFunctionObj;
			   if(vFunInpStr.getMetodo().toUpperCase().startsWith("EVT")) {
				   manageEventsNotify(vFunInpStr);
			   } else if(vFunInpStr.getMetodo().toUpperCase().startsWith("EVT")) {
				   manageCommandRequest(vFunInpStr);
			   }
			}
			break;
		case NodeServer.XMLREQUEST:
			// The request runs here with this GUI's session IDs, and the answer travels back in
			// the same XmlRequestData, so its request code still matches the sender's.
			XmlRequestData vRequestData = (XmlRequestData)aNodeMessage.getMsgContent();
			vFunInpStr = vRequestData.getFunInpStr();
			UIXmlService vXmlService = new UIXmlService(vFunInpStr);
			String vResult =vXmlService.requestXML(MainGuiFrame.getClientSessionID(),MainGuiFrame.getServerSessionID());
			vRequestData.setXmlResponse(vResult);
			sendMessage(aNodeMessage.getSource(),NodeServer.XMLRESPONSE,vRequestData);
			break;
		case NodeServer.XMLRESPONSE:
			XmlRequestData vResponse = (XmlRequestData)aNodeMessage.getMsgContent();
			// The entry is stored before notifyAll, so a woken waiter that rechecks containsKey
			// finds it. Every waiter is woken because each requestXML call waits on the same
			// monitor for its own code.
			iXmlResponseBuffer.put(vResponse.getRequestCode(), vResponse);
			synchronized(iLockObj) {
				iLockObj.notifyAll();
			}			
			break;			
		}
	}
	
	//==========================================================================
	
	private void manageEventsNotify(UIFunInputStructure aFunInpStr) {
		if("EVT.ASLOST".equalsIgnoreCase(aFunInpStr.getMetodo())) {
			// NOP
		} else if("CMD.SRVLOST".equalsIgnoreCase(aFunInpStr.getMetodo())) {
			// NOP
		} else {
	        // NOP
		}
	}
	
	//==========================================================================

	private void manageCommandRequest(UIFunInputStructure aFunInpStr) {
		
	}

	//==========================================================================

	public String requestXML(UIFunInputStructure aFunInputStr){
		
		String vResult = null;
		// The client field names the destination node and is blanked before sending. An empty or
		// null destination skips sending, and null is returned.
		String vDest = aFunInputStr.getClient();
		aFunInputStr.setClient("");
		
		XmlRequestData vRequestData = new XmlRequestData();
		vRequestData.setFunInpStr(aFunInputStr);
		if(StringUtility.isNotEmptyString(vDest)) {
		  sendMessage(vDest,NodeServer.XMLREQUEST,vRequestData);
		  synchronized(iLockObj) {
			 // Waits at most 10000 ms in total, recomputing the remainder after each wakeup. For
			 // example, a wakeup for another request after 4000 ms leaves 6000 ms; an interrupt
			 // stops waiting early.
			 long vDeadline = System.currentTimeMillis() + 10000;
			 long vRemaining = 10000;
			 while(!iXmlResponseBuffer.containsKey(vRequestData.getRequestCode()) && vRemaining > 0) {
				 try {
				     iLockObj.wait(vRemaining);
				 } catch (InterruptedException e) {
					 break;
				 }
				 vRemaining = vDeadline - System.currentTimeMillis();
			 }
		  }
		  // Removing the entry keeps the buffer from growing. On timeout or interrupt there is no
		  // entry, and a null response built from the request is returned.
		  XmlRequestData vResponse = (XmlRequestData)iXmlResponseBuffer.remove(vRequestData.getRequestCode());
		  if(vResponse != null) {
			  vResult = vResponse.getXmlResponse();
		  } else {
			  vResult = UIXmlUtilities.buildNullResponse("", "", aFunInputStr);
		  }
		}
		return vResult;
	}

	//==========================================================================

	public void notifyServerLost() {
		super.notifyServerLost();
		LogManager.logSYSOUT("Backup Server connection lost... wait for new connection");
	}
	
	//==========================================================================

	public void notifyServerConnected() {
		super.notifyServerConnected();
		LogManager.logSYSOUT("Backup Server connected");
	}

	//==========================================================================

	protected NodeIdentifier buildNodeIdentifier() {
		NodeIdentifier vNodeIdentifier = new NodeIdentifier();
		vNodeIdentifier.setNodeName(iNodeName);
		vNodeIdentifier.setNodeIP(SystemUtils.getIP());
		return vNodeIdentifier;
	}
}
