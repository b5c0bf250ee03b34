/*
 * Stand-in for the outside library com.skype (Skype client API), which no registry serves.
 * No Skype client is reached from here: registering a listener or an application always fails with a
 * SkypeException, so no message, call, user or chat object is ever delivered.
 * Skype: the entry point; reports that no client is available.
 */
package com.skype;

public final class Skype {

	private static final String NO_CLIENT = "Nessun client Skype disponibile (sostituto della libreria Skype)";

	private Skype() {
	}

	/** Folder of the installed client: none. */
	public static String getInstalledPath() {
		return null;
	}

	public static Application addApplication(String aName) throws SkypeException {
		throw new SkypeException(NO_CLIENT);
	}

	/**
	 * Always throws here; the library itself registers the listener with the running client.
	 */
	public static void addChatMessageListener(ChatMessageListener aListener) throws SkypeException {
		throw new SkypeException(NO_CLIENT);
	}

	public static void addCallListener(CallListener aListener) throws SkypeException {
		throw new SkypeException(NO_CLIENT);
	}

	public static void addVoiceMailListener(VoiceMailListener aListener) throws SkypeException {
		throw new SkypeException(NO_CLIENT);
	}

	/** Nothing is ever registered, so there is nothing to remove. */
	public static void removeChatMessageListener(ChatMessageListener aListener) {
	}

	public static void removeCallListener(CallListener aListener) {
	}

	public static void removeVoiceMailListener(VoiceMailListener aListener) {
	}
}
