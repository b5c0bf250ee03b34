/*
 * Stand-in for the outside library com.skype (Skype client API), which no registry serves.
 * No Skype client is reached from here: registering a listener or an application always fails with a
 * SkypeException, so no message, call, user or chat object is ever delivered.
 * VoiceMailListener: told when a voice mail is made or received.
 */
package com.skype;

public interface VoiceMailListener {

	void voiceMailMade(VoiceMail aVoiceMail) throws SkypeException;

	void voiceMailReceived(VoiceMail aVoiceMail) throws SkypeException;
}
