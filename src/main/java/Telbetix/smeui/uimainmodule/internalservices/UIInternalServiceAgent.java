package Telbetix.smeui.uimainmodule.internalservices;

import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;

/**
 * Runs a GUI event in the frame on behalf of an internal service and keeps the result the event
 * finishes with.
 */
public class UIInternalServiceAgent implements GuiEventFinishedListener {

	private MainGuiFrame iFrame;
	private GenericGuiEvent iEvent;
	private String iResult;

	public void setFrame(MainGuiFrame aFrame) {
		iFrame = aFrame;
	}

	public void setEvent(GenericGuiEvent aEvent) {
		iEvent = aEvent;
	}

	/**
	 * Call setFrame and setEvent first. The listener is added before the request so that a finish
	 * reported during guiActionRequested is still caught.
	 */
	public void run() {
		iEvent.addGuiEventFinishedListener(this);
		iFrame.guiActionRequested(iEvent);
	}

	/**
	 * Null until the event has finished.
	 */
	public String getResult() {
		return iResult;
	}

	@Override
	public void onFinishedGuiEvent(GenericGuiEvent aEvent, String aResponse) {
		iResult = aResponse;
	}
}
