/*
 * Stand-in for the outside library com.skype (Skype client API), which no registry serves.
 * No Skype client is reached from here: registering a listener or an application always fails with a
 * SkypeException, so no message, call, user or chat object is ever delivered.
 * SkypeException: the failure raised by every call that would need the client.
 */
package com.skype;

public class SkypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SkypeException(String aMessage) {
		super(aMessage);
	}
}
