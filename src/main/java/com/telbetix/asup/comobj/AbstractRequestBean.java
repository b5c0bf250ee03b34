package com.telbetix.asup.comobj;

/**
 * Richiesta (e risposta) scambiata in JSON con il server Asup: tipo del messaggio, chiave di
 * connessione, esito (ricevuta) e messaggio restituito.
 */
public abstract class AbstractRequestBean {
	/**
	 * fromJson needs this set to the simple name of a class in this package.
	 */
	private String messageType;
	private String connectionKey;
	/**
	 * Defaults to false, so a response that lacks the field counts as not executed.
	 */
	private boolean returnedReceipt = false;
	private String returnedMessage;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String aMessageType) {
		messageType = aMessageType;
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String aConnectionKey) {
		connectionKey = aConnectionKey;
	}

	/** true se il server ha eseguito la richiesta. */
	public boolean isReturnedReceipt() {
		return returnedReceipt;
	}

	public void setReturnedReceipt(boolean aReturnedReceipt) {
		returnedReceipt = aReturnedReceipt;
	}

	public String getReturnedMessage() {
		return returnedMessage;
	}

	public void setReturnedMessage(String aReturnedMessage) {
		returnedMessage = aReturnedMessage;
	}
}
