/*
 * Keeps the host-side session state for one client session: a master connection created at
 * construction and up to 25 secondary connections opened and closed on demand. Each connection
 * gets its own named queues under the SMEUPUIDQ name. These are preloaded through
 * AbstractNetServer when the connection is created and, for secondary ones, unloaded when it is
 * closed. Secondary IDs live in a fixed array whose filled prefix is counted by iSessionCounter,
 * which getQueuesNames and toString read back.
 */
package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.businnesObj.datses.Sessione;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.ui5250service.UI5250Service;
import Telbetix.smeui.uicommon.ui5250service.UIMasterService;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.util.Vector;

public class AS400Session {

	/**
	 * Client session whose ID is passed to every AbstractNetServer call here and to disconnectAll.
	 */
	LoocupSession ls = null;
	
	String iAmbiente = null;
	/**
	 * Number of filled slots at the start of iCodConnAS400Secondarie; raised on each successful
	 * creation and lowered on each close.
	 */
	int iSessionCounter = 0;
	String iCodConnAS400Master = null;
	String iUniqueWorkID = null;
	String[] iCodConnAS400Secondarie = null;

	private static AS400Session iAS400Session;
	
	public AS400Session(LoocupSession aLoocupSession) {
		ls = aLoocupSession;
		// Fixed capacity of 25 secondary IDs; the removal loop in chiudiSessioneSecondaria uses
		// the same size.
		iCodConnAS400Secondarie = new String[25];
		
		// Master session ID, work ID and environment all come from the base environment created
		// here; the work ID is needed later to open and close secondary sessions.
		Sessione vSessione = AbstractNetServer.getInstance().creaAmbienteBase(ls.getClientSessionID());
		LogManager.logStartup("AS4", "CRE_ENV_BASE", "Creato ambiente base" , "");
		iCodConnAS400Master = vSessione.getSessionID();
		iUniqueWorkID = vSessione.getWorkID();
		iAmbiente = vSessione.getAmbiente();
		
		// Master send and receive queues are named by the UIXmlService prefixes plus the master
		// ID, matching the first two names from getQueuesNames.
		AbstractNetServer.getInstance().preloadQueue(ls.getClientSessionID(),
				"SMEUPUIDQ",
				UIXmlService.SND_QUEUE_PREFIX + iCodConnAS400Master);
		AbstractNetServer.getInstance().preloadQueue(ls.getClientSessionID(),
				"SMEUPUIDQ",
				UIXmlService.RCV_QUEUE_PREFIX + iCodConnAS400Master);
		LogManager.logStartup("AS4","PRELOAD_QUE", "Preload queue", "ID_SESSIONE_MASTER" + iCodConnAS400Master);
	}

	public String creaSessioneSecondaria() {
		String vSecSessionID = AbstractNetServer.getInstance().creaSessioneSecondaria(ls.getClientSessionID(), iUniqueWorkID, ls.getIngressoUtente()); 	
		// An empty ID means no session was created: no queues are preloaded, the counter is
		// unchanged and the empty value is returned as is.
		if(StringUtility.isNotEmpty(vSecSessionID)) {
			AbstractNetServer.getInstance().preloadQueue(ls.getClientSessionID(),
					"SMEUPUIDQ",
					UIMasterService.SND_QUEUE_PREFIX + vSecSessionID);
			AbstractNetServer.getInstance().preloadQueue(ls.getClientSessionID(),
					"SMEUPUIDQ",
					UI5250Service.SND_QUEUE_PREFIX + vSecSessionID);
			AbstractNetServer.getInstance().preloadQueue(ls.getClientSessionID(),
					"SMEUPUIDQ",
					UI5250Service.RCV_QUEUE_PREFIX + vSecSessionID);
			
			// Appends at the first free slot: with two open sessions the counter becomes 3 and the
			// ID lands at index 2.
			iSessionCounter++;
			iCodConnAS400Secondarie[iSessionCounter-1] = vSecSessionID;
		}
		return vSecSessionID;
	}
	
	public void chiudiSessioneSecondaria(String aSecSessionID) {
		
		AbstractNetServer.getInstance().chiudiSessioneSecondaria(ls.getClientSessionID(), iUniqueWorkID, aSecSessionID);	
		
		if(StringUtility.isNotEmpty(aSecSessionID)) {
			AbstractNetServer.getInstance().unloadQueue(ls.getClientSessionID(),
					"SMEUPUIDQ",
					UIMasterService.SND_QUEUE_PREFIX + aSecSessionID);
			AbstractNetServer.getInstance().unloadQueue(ls.getClientSessionID(),
					"SMEUPUIDQ",
					UI5250Service.SND_QUEUE_PREFIX + aSecSessionID);
			AbstractNetServer.getInstance().unloadQueue(ls.getClientSessionID(),
					"SMEUPUIDQ",
					UI5250Service.RCV_QUEUE_PREFIX + aSecSessionID);
		}
		
		// Removes the ID by copying every other slot into a fresh array shifted left by one, e.g.
		// [A, B, C] closing B gives [A, C, null, ...]; aSecSessionID must be non-null since equals
		// is called on it.
		for(int i=0; i<25; i++) {
			if (aSecSessionID.equals(iCodConnAS400Secondarie[i])) {
				String[] vTemp = new String[25];
				for(int j=0; j<i; j++) {
					vTemp[j] = iCodConnAS400Secondarie[j];
				}
				for(int k=i+1; k<25; k++) {
					vTemp[k-1] = iCodConnAS400Secondarie[k];
				}
				iCodConnAS400Secondarie = vTemp;
			}
		}
		iSessionCounter--;

	}

	public String getCodiceSessione() {
		return ls.getClientSessionID();
	}
	
	public String getAmbiente() {
		return iAmbiente;
	}

	public String getCodConnAS400Master() {
		return iCodConnAS400Master;
	}

	public String getUniqueWorkID() {
		return iUniqueWorkID;
	}
	
	/**
	 * Returns the array itself with all 25 slots; callers read the first
	 * countConnAS400Secondarie() entries.
	 */
	public String[] getCodConnAS400Secondarie() {
		return iCodConnAS400Secondarie;
	}	
	
	public void disconnectAll() {
		SessionManager.getInstance().disconnect(ls.getClientSessionID());
	}

	/**
	 * Lists the master's two queue names, then three per open secondary session, so two
	 * secondaries give eight names.
	 */
	public Vector<String> getQueuesNames() {
		Vector<String> vQueuesNames = new Vector<String>();
		vQueuesNames.add(UIXmlService.SND_QUEUE_PREFIX + getCodConnAS400Master());
		vQueuesNames.add(UIXmlService.RCV_QUEUE_PREFIX + getCodConnAS400Master());
		for (int i = 0; i < iSessionCounter; i++) {
			vQueuesNames.add(UIMasterService.SND_QUEUE_PREFIX + iCodConnAS400Secondarie[i]);
			vQueuesNames.add(UI5250Service.SND_QUEUE_PREFIX + iCodConnAS400Secondarie[i]);
			vQueuesNames.add(UI5250Service.RCV_QUEUE_PREFIX + iCodConnAS400Secondarie[i]);
		}
		return vQueuesNames;
	}

	public int countConnAS400Secondarie() {
		return iSessionCounter;
	}
	
	public String toString() {
		
		StringBuilder b = new StringBuilder();
		b.append(" Cod.Sessione    :").append(getCodiceSessione());
		b.append("\n Cod.Conn. Master:").append(getCodConnAS400Master());
		b.append("\n Ambiente        :").append(getAmbiente());
		b.append("\n num sess. secondarie: ").append(countConnAS400Secondarie());
		if(countConnAS400Secondarie()>0) {
			for(int i = 0; i < countConnAS400Secondarie(); i++ ) {
				b.append("\n\t cod sess. second:").append(getCodConnAS400Secondarie()[i]);
			}
		}
		
		return b.toString();
	}

}
