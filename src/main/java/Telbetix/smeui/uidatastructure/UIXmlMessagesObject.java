package Telbetix.smeui.uidatastructure;

import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * I messaggi ("Messaggi") di una risposta XML.
 */
public class UIXmlMessagesObject {

	private final List<UIXmlMessageObject> iMessages = new ArrayList<UIXmlMessageObject>();

	public List<UIXmlMessageObject> getMessages() {
		// This is the live list: messages added to it appear in the next getXml.
		return iMessages;
	}

	public Element getXml() {
		// With no messages the element is still written, just empty.
		Element vEl = DocumentHelper.createElement(UIXmlUtilities.MESSAGGI);
		for (UIXmlMessageObject vMsg : iMessages)
			vEl.add(vMsg.getXml());
		return vEl;
	}
}
