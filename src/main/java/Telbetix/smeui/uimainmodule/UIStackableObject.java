package Telbetix.smeui.uimainmodule;

import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;

import org.dom4j.Document;

/**
 * Oggetto che puo' stare nello stack dei moduli di un frame: un modulo grafico o una richiesta
 * eseguita da un modulo esterno.
 */
public interface UIStackableObject {

	public String getStackCode();

	public void setStackCode(String aStackCode);

	/** Tipo dell'oggetto: "EXTERNAL_REQUEST" per le richieste ai moduli esterni, "MODULE" per i moduli */
	public String getObjectType();

	public GenericGuiEvent getGuiEvent();

	/**
	 * This may be null. UIStackUtility then shows an empty function.
	 */
	public UIFunInputStructure getFunInputStructure();

	public Document getXMLDocument();
}
