/*
 * Stand-in for the outside library com.skype (Skype client API), which no registry serves.
 * No Skype client is reached from here: registering a listener or an application always fails with a
 * SkypeException, so no message, call, user or chat object is ever delivered.
 * ApplicationListener: told when an application stream connects or disconnects.
 */
package com.skype;

public interface ApplicationListener {

	void connected(Stream aStream) throws SkypeException;

	void disconnected(Stream aStream) throws SkypeException;
}
