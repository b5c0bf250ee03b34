package Telbetix.smeui.uimainmodule.events;

/**
 * Chi riceve le richieste di esecuzione di un evento d'interfaccia.
 */
public interface GuiEventListener {

	public void guiActionRequested(GenericGuiEvent aEvent);

	/**
	 * Takes plain text, not an event, so it requests no execution.
	 */
	public void notifyFunctionPreviewText(String aText);
}
