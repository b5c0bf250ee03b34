package Telbetix.smeui.uiparg30;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista dei messaggi (informativi o di avvertimento) del pannello del questionario.
 */
public class G30MessageList {

	private final List<G30Message> iMessages = new ArrayList<G30Message>();

	public void addInfoMessage(String aMessage, String aTitle, int aFrom) {
		iMessages.add(new G30Message(aMessage, aTitle, aFrom));
	}

	/**
	 * Stored exactly like an info message. The list keeps no type, so info and warning entries
	 * cannot be told apart later.
	 */
	public void addWarningMessage(String aMessage, String aTitle, int aFrom) {
		iMessages.add(new G30Message(aMessage, aTitle, aFrom));
	}

	public int getMessageCount() {
		return iMessages.size();
	}

	public G30Message getMessageAt(int aIndex) {
		// An index outside 0..getMessageCount()-1 throws, as List.get does.
		return iMessages.get(aIndex);
	}

	public void clear() {
		iMessages.clear();
	}
}
