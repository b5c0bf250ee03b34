/*
 * Stand-in for the outside library com.skype (Skype client API), which no registry serves.
 * No Skype client is reached from here: registering a listener or an application always fails with a
 * SkypeException, so no message, call, user or chat object is ever delivered.
 * ChatMessage: a chat message (never created here).
 */
package com.skype;

import java.util.Date;

public interface ChatMessage {

	Object getType() throws SkypeException;

	String getContent() throws SkypeException;

	String getId();

	Object getStatus() throws SkypeException;

	Date getTime() throws SkypeException;

	User getSender() throws SkypeException;

	String getSenderId() throws SkypeException;

	Chat getChat() throws SkypeException;
}
