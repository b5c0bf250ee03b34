package Telbetix.smeui.uicommand.uimessage;

import Telbetix.smeui.uimainmodule.MainGuiFrame;

import java.awt.Component;

import org.dom4j.Element;

/**
 * Messaggio informativo di un dato livello emesso da un componente.
 */
public class UIMessageInfo {

	private final LoocupMessage iMessage;

	public UIMessageInfo(int aLivello, Object aSource, String aMessageShort, String aMessageLong) {
		iMessage = new LoocupMessage(aSource, aMessageShort, aMessageLong, aLivello, UIMessageObject.TYPE.INFORMATION.getTypeString());
	}

	public Element getMessageAsXml() {
		return iMessage.getMessageAsXml();
	}

	/** Mostra il messaggio sulla finestra principale che contiene aComponent. */
	public String showMessage(Component aComponent) {
		// Only a MainGuiFrame passed directly is used. Any other component, including one inside a
		// frame, falls back to the main frame.
		MainGuiFrame vFrame = aComponent instanceof MainGuiFrame ? (MainGuiFrame) aComponent : MainGuiFrame.getFramePrincipale();
		return new UIMessageShower(vFrame).displaySingleMessage(getMessageAsXml());
	}
}
