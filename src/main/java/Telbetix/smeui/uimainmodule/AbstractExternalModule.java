package Telbetix.smeui.uimainmodule;

import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;

import org.dom4j.Document;

/**
 * Base dei moduli che non si mostrano nel frame ma producono il risultato con un programma esterno
 * (per esempio i cubi): partono da un xml, dato all'origine (xml statico) o letto dal server.
 */
public abstract class AbstractExternalModule {

	/** Xml del modulo */
	protected Document iXmlDocument;

	private boolean iStaticXML;

	public AbstractExternalModule(Document aXmlDocument) {
		iXmlDocument = aXmlDocument;
		// Fixed at construction. Assigning iXmlDocument later does not change hasStaticXML.
		iStaticXML = aXmlDocument != null;
	}

	/**
	 * Vero se l'xml e' stato dato alla creazione e non va letto dal server.
	 */
	public boolean hasStaticXML() {
		return iStaticXML;
	}

	public Document getXmlDocument() {
		return iXmlDocument;
	}

	public abstract void setGuiEvent(GenericGuiEvent aEvent);

	/** Esegue il modulo */
	public abstract void work();
}
