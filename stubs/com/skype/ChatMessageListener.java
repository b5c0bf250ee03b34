/*
 * Stand-in for the outside library com.skype (Skype client API), which no registry serves.
 * No Skype client is reached from here: registering a listener or an application always fails with a
 * SkypeException, so no message, call, user or chat object is ever delivered.
 * ChatMessageListener: told when a chat message is received or sent.
 */
package com.skype;

public interface ChatMessageListener {

	void chatMessageReceived(ChatMessage aMessage) throws SkypeException;

	void chatMessageSent(ChatMessage aMessage) throws SkypeException;
}
