/*
 * Stand-in for the outside library com.skype (Skype client API), which no registry serves.
 * No Skype client is reached from here: registering a listener or an application always fails with a
 * SkypeException, so no message, call, user or chat object is ever delivered.
 * CallListener: told when a call is made or received.
 */
package com.skype;

public interface CallListener {

	void callMaked(Call aCall) throws SkypeException;

	void callReceived(Call aCall) throws SkypeException;
}
