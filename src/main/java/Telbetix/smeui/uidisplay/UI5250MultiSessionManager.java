/*
 * Keeps a fixed table of up to 25 secondary 5250 sessions and hands one out per request, reusing
 * free slots, recycling ones marked for cancellation or asking the AS400 session for a new one.
 * requestAction and requestActionForWeb go through searchFreeSession, then register the request
 * with the main frame (or the web transaction) to get a stack code stored on the chosen session.
 * Later calls such as writeBufferAndRead, undoRequest and free5250Session find the session by that
 * stack code among non-free slots only. Failures leave a message and title in fields read through
 * getErrorMessage and getErrorTitle.
 */
package Telbetix.smeui.uidisplay;

import Telbetix.smec_s.utility.LogLoocup;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIExternalObjRequest;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.UISocketClient;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiprogramcall.UIProgramCall;

public class UI5250MultiSessionManager {
	
	public static final int NUM_MAX_SESSIONI_5250 = 25;
	
	/**
	 * Slots 0 to i5250SessionCounter - 1 hold the sessions; closeSession keeps them packed at the
	 * front by shifting later entries down.
	 */
	private UI5250Session[] iSessionList = new UI5250Session[NUM_MAX_SESSIONI_5250]; 
	private MainGuiFrame iMainFrame = null;
	
	/**
	 * Number of occupied slots; the scans in this class stop here rather than at the array length.
	 */
	private int i5250SessionCounter = 0;
	/**
	 * Outcome of the last searchFreeSession or requestAction call; null after success.
	 */
	private String iErrorMessage = null;	
	private String iErrorTitle = null;
	
    LogManager.LOGGER DBGCODE = LogManager.LOGGER.QUE;
    String CN = "UI5250MultiSessionManager";
    
    private GenericGuiEvent iGuiEvt;
    /**
     * When true, closeSession without force does nothing, so a session stays in the table and
     * becomes reusable once it is marked free.
     */
    private boolean reuseSess = true;
    
	/**
	 * Returns a slot index or -1. Example: counter 3, slot 1 free with a cancel request: the loop
	 * breaks with vCancelSession = 1, even if slot 2 is plainly free. A new secondary session then
	 * replaces slot 1, which is returned with the counter still 3.
	 */
	private int searchFreeSession() {
		//indice della sessione da cancellare, -1 se nessuna
		int vCancelSession = -1;
		//caso 1:esiste una sessione libera
		if (i5250SessionCounter > 0) {
			//Serve a tenere traccia delle sessioni che sono state cancellate per liberare risorse
			//qualora si sia raggiunto il limite massimo di sessioni 
			for(int i=0; i < i5250SessionCounter; i++) {
				// A free session without a cancel request is returned as is; one with a cancel
				// request is only remembered, and the scan stops at the first such slot.
				if(iSessionList[i] != null) {
					//La sessione e' libera
					if(iSessionList[i].isFree()) {
						//Non ho una sessione libera vera e propria ma solo una verosessione da cancellare
						if(iSessionList[i].isCancelRequest()) {
							vCancelSession = i;
							break;
						}
						else {
						iErrorMessage = null;
						iErrorTitle = null;
						return i;
					}
				}
			}
		}
		}
		//caso 2:verifico se ho raggiunto il limite massimo di sessioni
		if (i5250SessionCounter == NUM_MAX_SESSIONI_5250 && vCancelSession == -1) {
			//Ho raggiunto il limite
			iErrorMessage = null;
			// At 25 sessions with nothing to recycle, -1 comes back with both error fields
			// cleared, so callers get no message for this case.
			iErrorTitle = null;
			//esco dal metodo
			return -1;
		}
		//caso 3: la sessione ancora non esiste e non ho raggiunto il limite di sessioni aperte
		String vCodSessione = null;		
		// Up to three attempts; an attempt counts as failed when there is no AS400 session or the
		// returned code is empty.
		for(int i = 0; i < 3; i++) {//Provo 3 volte
			if(MainGuiFrame.getAS400Session() != null) {
				vCodSessione = MainGuiFrame.getAS400Session().creaSessioneSecondaria();
				if(StringUtility.isNotEmpty(vCodSessione)) {
					break;
				}
			}	
		}	
		if(StringUtility.isNotEmpty(vCodSessione)) {
			iErrorMessage = null;
			iErrorTitle = null;
			if(vCancelSession == -1) {//Nessuna sessione da riutilizzare: ne aggiungo una nuova
				i5250SessionCounter++;
				// The counter is raised first, so the new session lands at the old counter value,
				// the first unused slot.
				iSessionList[i5250SessionCounter - 1] = new UI5250Session(vCodSessione);
				return i5250SessionCounter - 1;
				}
			else {//Riutilizzo la vecchia sessione
				iSessionList[vCancelSession] = new UI5250Session(vCodSessione);
				return vCancelSession;
			}
		}
		else {
			// Both MSG.0325 and the Italian fallback report that no further 5250 sessions can be
			// opened.
			iErrorMessage = LangManager.getMessage("MSG.0325");
			if(iErrorMessage == null) {
				iErrorMessage = "Impossibile aprire nuove sessioni 5250. Riavviare Loocup.";
			}
			iErrorTitle = LangManager.getMessage("MSG.0002");
			return -1;
	}
	}
	
	public void closeSession(UI5250Session a5250Session) {
		closeSession(a5250Session, false);
	}

	
	public void closeSession(UI5250Session a5250Session, boolean aForceClose) {
		// Only closes when reuse is off or the caller forces it; otherwise the call has no effect.
		if((reuseSess==false)||(aForceClose)) {
			
			if(MainGuiFrame.getAS400Session() != null) {
				MainGuiFrame.getAS400Session().chiudiSessioneSecondaria(a5250Session.get5250SessionID());
		}
		for(int i=0; i < NUM_MAX_SESSIONI_5250; i++) {
			// Matched by identity. The table is rebuilt without this cell: for example [A, B, C]
			// closing B gives [A, C, null].
			if(a5250Session == iSessionList[i])	 {
				UI5250Session[] vTemp = new UI5250Session[NUM_MAX_SESSIONI_5250];
				for(int j = 0; j < i; j++) {//Copiata la coda che stava prima
					vTemp[j] = iSessionList[j];
				}
				for(int k = i + 1; k < NUM_MAX_SESSIONI_5250; k++) {//Copiamo la parte che sta dopo
					vTemp[k - 1 ] = iSessionList[k];//Copia un pezzo indietro
				}
				iSessionList = vTemp;
			}
		}//FINE -> COPIA SENZA LA CELLA
		// Decremented once per call, after the loop.
		i5250SessionCounter--;
	}
	}
	

	public boolean isReuseSess() {
		return reuseSess;
	}

	public void setReuseSess(boolean reuseSess) {
		this.reuseSess = reuseSess;
	}

	public String getErrorMessage() {
		return iErrorMessage;
	}
	
	public String getErrorTitle() {
		return iErrorTitle;
	}
	
	/**
	 * Free sessions are skipped, so once free5250Session marks a session free its stack code no
	 * longer finds it.
	 */
	public UI5250Session search5250SessionByStackCode(String aStackCode) {	
		if (i5250SessionCounter > 0) {
			for (int i = 0; i < i5250SessionCounter; i++) {
				if(iSessionList[i] != null) {
					if(!iSessionList[i].isFree()) {
						if(iSessionList[i].getStackCode().equals(aStackCode)) {
							return iSessionList[i];
						}
					}
				}
			}
		}		
		return null;
	}
	
	public UI5250Session requestAction(MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr, GenericGuiEvent aGuiEvent)
	{
		// Shorthand with no owner and the parent shown again on undo.
		return requestAction(aMainFrame, aFunInpStr, null, aGuiEvent, true);
	}
	
	public UI5250Session requestAction(MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr, UIProgramCall aOwner,
										GenericGuiEvent aGuiEvent, boolean aNotifyUndo)
	{
		final String A = "requestAction";
		boolean vDbg = LogManager.isLogComEnabled();
		if(vDbg) LogLoocup.log(DBGCODE, "1", CN, A, "", "INIZIO");
		// Stored in fields: getGuiEvent returns this event, and requestDisplay uses this frame to
		// read XML.
		iGuiEvt = aGuiEvent;
		iMainFrame = aMainFrame;
		
		int vSessionNumber = searchFreeSession();
		UI5250Session v5250Session = null;
		if(vSessionNumber != -1) {
			if(vDbg) LogLoocup.log(DBGCODE, "1.1", CN, A, "", "Determinata sessione:" + String.valueOf(vSessionNumber));
			UIExternalObjRequest vObjReq = new UIExternalObjRequest(iMainFrame, aFunInpStr.toString(), MainGuiFrame.SMEUICLT_PORT, null);
			vObjReq.setGuiEvent(iGuiEvt);
						
			// The stack code returned here is what the other methods later use to look the session
			// up.
			String	vStackCode	= iMainFrame.registerNewModule(vObjReq); // memorizza la richiesta da leggere esternamente
			if(vDbg) LogLoocup.log(DBGCODE, "1.2", CN, A, "vStackCode=vStackCode", aFunInpStr.toString());
			
			v5250Session = iSessionList[vSessionNumber];
			v5250Session.setOwner(aOwner);
			v5250Session.setStackCode(vStackCode);
			v5250Session.setMainGuiFrame(aMainFrame);
			v5250Session.setShowFatherOnUndo(aNotifyUndo);
			// The session runs the request only after owner, stack code, frame and undo flag are
			// set on it.
			v5250Session.requestAction(aFunInpStr);	
		}
		// A session that reports a cancel request after running yields null with MSG.0327 as the
		// error.
		if(v5250Session!=null && v5250Session.isCancelRequest()) {//La sessione e' stata cancellata
			if(vDbg) LogLoocup.log(DBGCODE, "1.3", CN, A, "", "5250 Cancel Request");
			iErrorMessage = LangManager.getMessage("MSG.0327");
			iErrorTitle = LangManager.getMessage("MSG.0002");
			return null;
		}
		// Catches the failure message left by searchFreeSession when no secondary session could be
		// created.
		if(iErrorMessage != null) {
			if(vDbg) LogLoocup.log(DBGCODE, 5, "1.3", CN, A, "", "5250 Cancel Request");
			return null;
		}
		if(vDbg) LogLoocup.log(DBGCODE, "1.4", CN, A, "", "FINE");
		// Also reached when the limit was hit: then v5250Session is null and no message is set.
		iErrorMessage = null;
		iErrorTitle = null;		
		return v5250Session;		
	}
	
	/**
	 * Same slot search and registration as requestAction, but the session is only configured, not
	 * run, and no cancel or error check follows.
	 */
	public UI5250Session requestActionForWeb(MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr, UIProgramCall aOwner,
			GenericGuiEvent aGuiEvent, boolean aNotifyUndo)
	{
	final String A = "requestActionForWeb";
	boolean vDbg = LogManager.isLogComEnabled();
	if(vDbg) LogLoocup.log(DBGCODE, "1", CN, A, "", "INIZIO");
	iGuiEvt = aGuiEvent;
	iMainFrame = aMainFrame;
	
	int vSessionNumber = searchFreeSession();

	UI5250Session v5250Session = null;
	if(vSessionNumber != -1) {
		if(vDbg) LogLoocup.log(DBGCODE, "1.1", CN, A, "", "Determinata sessione:" + String.valueOf(vSessionNumber));
		UIExternalObjRequest vObjReq = new UIExternalObjRequest(iMainFrame, aFunInpStr.toString(), MainGuiFrame.SMEUICLT_PORT, null);
		vObjReq.setGuiEvent(iGuiEvt);
		String	vStackCode	= null;
		if (iMainFrame == null) {
			// Without a main frame the request is registered on the current transaction of
			// SessionManager.
			vStackCode	=SessionManager.getInstance().getTransaction().registerNewModule(vObjReq);
		}
		else
		{
			vStackCode	= iMainFrame.registerNewModule(vObjReq); // memorizza la richiesta da leggere esternamente
		}
		if(vDbg) LogLoocup.log(DBGCODE, "1.2", CN, A, "vStackCode=vStackCode", aFunInpStr.toString());
		v5250Session = iSessionList[vSessionNumber];
		v5250Session.setOwner(aOwner);
		v5250Session.setStackCode(vStackCode);
		v5250Session.setMainGuiFrame(aMainFrame);
		v5250Session.setShowFatherOnUndo(aNotifyUndo);
	}
	// Null when no slot was found; the error fields stay as searchFreeSession left them.
	return v5250Session;		
	}
	
	
	public void writeBufferAndRead(String aStackCode, String aBuffer) {
		try{				
			// When no active session has this stack code, the resulting NullPointerException is
			// caught below like any other failure.
			search5250SessionByStackCode(aStackCode).writeBufferAndRead(aBuffer, true);
		} 
		catch (Exception e) {
			LogManager.error(DBGCODE, e);
			// Every failure is logged and rethrown as a RuntimeException that carries the stack
			// code.
			throw new RuntimeException("ERRORE: UI5250MultiSessionManager non riesce a identificare il MainGuiFrame con codice " + aStackCode);
		}
	}
	
	public void requestDisplay(String aStackCode, String aDisplayCode) {
		UIFunInputStructure vStruct;			
		vStruct = new UIFunInputStructure();
		
		// Builds a FUN request for program DSP, function DDS, method LET on an object of type OJ
		// with parameter *FILE, whose code is the display name.
		vStruct.setMessaggio("FUN");
		vStruct.setProgramma("DSP");
		vStruct.setFunzione("DDS");
		vStruct.setMetodo("LET");
		vStruct.setTipoOggetto1("OJ");
		vStruct.setParametroOggetto1("*FILE");
		vStruct.setCodiceOggetto1(aDisplayCode);
		String vXml = UIXmlProvider.readXml(iMainFrame, vStruct);
	    try { 
	      LogLoocup.log(DBGCODE, "2.1.2", CN, "requestDisplay", "PORTA="+MainGuiFrame.SMEUICLT_PORT,  "|" + aStackCode + "|" + StringUtility.stripTrailingBlanks( vXml ) );
	      // The client on SMEUICLT_PORT gets the stack code between bars, followed by the XML with
	      // trailing blanks removed.
	      UISocketClient.writeOnSocket(MainGuiFrame.SMEUICLT_PORT, "|" + aStackCode + "|" + StringUtility.stripTrailingBlanks( vXml ));
	    } catch (Exception e) {
	      // Socket errors are logged and not propagated.
	      LogManager.error(DBGCODE, "Errore non bloccante: tentativo di scrittura su socket ", e);
	    }
	}
	
	public void undoRequest(String aStackCode) {		
		// Unknown or free stack codes make this a no-op.
		UI5250Session vSession = search5250SessionByStackCode(aStackCode);
		if(vSession != null) {
			vSession.undoRequest();
		}
	}	
	
	public boolean hasActiveSessions() {		
		if(countActiveSessions() > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Counts non-null, non-free sessions within the occupied slots.
	 */
	public int countActiveSessions() {
		int vCounter = 0;
		if (i5250SessionCounter > 0) {
			for (int i = 0; i < i5250SessionCounter; i++) {
				if(iSessionList[i] != null) {
					if(!iSessionList[i].isFree()) {
						vCounter++;
					}
				}
			}
		}	
		return vCounter;
	}
	
	public boolean isActiveSession(String aSessionID) {
		UI5250Session vSelectedSession = null;
		for(int i = 0; i < i5250SessionCounter; i++) {
			if(iSessionList[i] != null) {
				// Matches the first session with this ID whether free or not; the result is then
				// true only if that session is in use.
				if(iSessionList[i].i5250SessionID.equals(aSessionID)) {
					vSelectedSession = iSessionList[i];
					break;
				}
			}
		}
		boolean vResult = false;
		if(vSelectedSession != null) {
			if(vSelectedSession.isFree() == false) {
				vResult = true;					
			}
		}
		return vResult;
	}
	
	public boolean isActiveSessionByStackCode(String aStackCode) {
		if (aStackCode==null || aStackCode.isEmpty())
			return false;
		
		// The search only returns non-free sessions, so any session found here already passes the
		// check below.
		UI5250Session vSelectedSession = search5250SessionByStackCode(aStackCode);
		boolean vResult = false;
		if(vSelectedSession != null) {
			if(vSelectedSession.isFree() == false) {
				vResult = true;					
			}
		}
		return vResult;
	}
	
	public UI5250Session getSessionByStackCode(String aStackCode) {
		if (aStackCode==null || aStackCode.isEmpty())
			return null;
		else
			return search5250SessionByStackCode(aStackCode);
	}

	public GenericGuiEvent getGuiEvent() {
		return iGuiEvt;
	}
	
	public UI5250Session get5250Session(int aSessionNum) {
		// Indexes from 25 upward give null.
		if ((iSessionList != null) && (aSessionNum < iSessionList.length))
			return iSessionList[aSessionNum];
		else
			return null;
	}

	public boolean free5250Session(String aStackCode) {
		if ((iSessionList == null) || (StringUtility.isEmpty(aStackCode)))
			return false;
		
		UI5250Session vSession = search5250SessionByStackCode(aStackCode);
		if (vSession != null) {
			// Marking it free lets searchFreeSession hand this slot out again and hides it from
			// stack-code lookups.
			vSession.setFree(true);
			return true;
		}
		else
			return false;
	}
	
}
