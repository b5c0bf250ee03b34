package com.telbetix.asup.comobj;

/**
 * Operazione su una coda (CRTQUE, WRIQUE, REAKQUE, ...): coda, chiave, valore e attesa in
 * millisecondi (-1 = senza limite).
 */
public class QueueRequestBean extends AbstractRequestBean {
	private String operation;
	private String library;
	private String queueName;
	private String queueDescription;
	/**
	 * Wrapper types let unset values stay null, and Gson omits null fields from the JSON instead
	 * of sending 0.
	 */
	private Integer keyLength;
	private String queueKey;
	private String value;
	/**
	 * In milliseconds; null leaves the field out of the JSON.
	 */
	private Long timeout;

	public String getOperation() {
		return operation;
	}

	public void setOperation(String aOperation) {
		operation = aOperation;
	}

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String aLibrary) {
		library = aLibrary;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String aQueueName) {
		queueName = aQueueName;
	}

	public String getQueueDescription() {
		return queueDescription;
	}

	public void setQueueDescription(String aQueueDescription) {
		queueDescription = aQueueDescription;
	}

	public Integer getKeyLength() {
		return keyLength;
	}

	public void setKeyLength(Integer aKeyLength) {
		keyLength = aKeyLength;
	}

	public String getQueueKey() {
		return queueKey;
	}

	public void setQueueKey(String aQueueKey) {
		queueKey = aQueueKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String aValue) {
		value = aValue;
	}

	public Long getTimeout() {
		return timeout;
	}

	public void setTimeout(Long aTimeout) {
		timeout = aTimeout;
	}
}
