package Telbetix.smeui.uimainmodule.events;

/**
 * Chi vuole essere avvisato della fine dell'esecuzione di un evento, con la risposta prodotta.
 */
public interface GuiEventFinishedListener {

	/**
	 * The event is passed back, so one listener can serve several events.
	 */
	public void onFinishedGuiEvent(GenericGuiEvent aEvent, String aResponse);
}
