/*
 * Stand-in for the outside library com.skype (Skype client API), which no registry serves.
 * No Skype client is reached from here: registering a listener or an application always fails with a
 * SkypeException, so no message, call, user or chat object is ever delivered.
 * Chat: a chat (never created here).
 */
package com.skype;

import java.util.Date;

public interface Chat {

	String getId() throws SkypeException;

	String getWindowTitle() throws SkypeException;

	Object getStatus() throws SkypeException;

	Date getTime() throws SkypeException;
}
