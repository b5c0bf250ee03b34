/*
 * Holds the details of an AS400 connection-lost notification, read once in the constructor from
 * the named input parameters of a UIFunInputStructure under the keys QUEUE, EVTID, SESID, TIME and
 * CAUSE. The object is also stamped with its own creation time in milliseconds. Each getter and
 * setter reads or overwrites a single field.
 */
package Telbetix.smeui.uiserverside.businesscontinuity;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Evento di perdita della connessione con AS400.
 *
 * I dati prevedono:
 * - Cod.Coda
 * - ID Evento
 * - ID Sessione
 * - Data/Ora
 * - Motivo
 */
public class AS400LostEvent
{
	public static final String QUEUE = "QUEUE";
	
	public static final String WEBAPP = "WEBAPP";
	
	public static final String EVTID = "EVTID";
	/*
	 * ID di sessione
	 */
	public static final String SESID = "SESID";
	
	public static final String TIME = "TIME";
	
	public static final String CAUSE = "CAUSE";
	
	
	
	String iQueue;
	
	String iEvtID;
	
	String iSesID;
	
	String iTime;
	
	String iCause;
	
	UIFunInputStructure iFunInput;
	
	
	
	/**
	 * Taken from the clock when the object is built, so it records when this event object was
	 * created, separately from the TIME parameter carried in the input.
	 */
	long notificationTimestamp = System.currentTimeMillis();
	
	
	
	public AS400LostEvent(UIFunInputStructure aFunInput)
	{
		iFunInput = aFunInput;
		
		// Each value is copied into its field once here. Later calls to setFunInput do not re-read
		// the parameters, so the fields keep the values from the original input.
		iCause = iFunInput.getParamInputValue(CAUSE);
		iEvtID = iFunInput.getParamInputValue(EVTID);
		iSesID = iFunInput.getParamInputValue(SESID);
		iTime = iFunInput.getParamInputValue(TIME);
		iQueue = iFunInput.getParamInputValue(QUEUE);
	}

	public String getQueue() {
		return iQueue;
	}

	public void setQueue(String aQueue) {
		this.iQueue = aQueue;
	}

	public String getEvtID() {
		return iEvtID;
	}

	public void setEvtID(String aEvtID) {
		this.iEvtID = aEvtID;
	}

	public String getSesID() {
		return iSesID;
	}

	public void setSesID(String aSesID) {
		this.iSesID = aSesID;
	}

	public String getTime() {
		return iTime;
	}

	public void setTime(String aTime) {
		this.iTime = aTime;
	}

	public String getCause() {
		return iCause;
	}

	public void setCause(String aCause) {
		this.iCause = aCause;
	}

	public UIFunInputStructure getFunInput() {
		return iFunInput;
	}

	public void setFunInput(UIFunInputStructure aFunInput) {
		this.iFunInput = aFunInput;
	}

	public long getNotificationTimestamp() {
		return notificationTimestamp;
	}

	public void setNotificationTimestamp(long notificationTimestamp) {
		this.notificationTimestamp = notificationTimestamp;
	}	
	
	
	
}
