package Telbetix.smeui.uiparg30;

import org.dom4j.Document;

/**
 * Esito dell'identificazione di una sezione di un questionario (UIG30Utility.identifySection):
 * xml del questionario completo, xml filtrato sulla sezione, eventuale errore (la sezione
 * multilivello non e' tenuta).
 */
public class UIG30SectionSelected {

	/**
	 * Plain holder. The setters store the given references as they are.
	 */
	private Document iXmlFormAllTag = null;
	private Document iXmlSectionSelected = null;
	private UIG30Exception iException = null;

	public Document getXmlFormAllTag() {
		return iXmlFormAllTag;
	}

	public void setXmlFormAllTag(Document aXmlFormAllTag) {
		iXmlFormAllTag = aXmlFormAllTag;
	}

	public Document getXmlSectionSelected() {
		return iXmlSectionSelected;
	}

	public void setXmlSectionSelected(Document aXmlSectionSelected) {
		iXmlSectionSelected = aXmlSectionSelected;
	}

	/**
	 * The flag is accepted but not stored, so calling this has no effect.
	 */
	public void setMultiSectionFormTag(boolean aIsMultiSectionFormTag) {
	}

	public UIG30Exception getException() {
		return iException;
	}

	public void setException(UIG30Exception aException) {
		iException = aException;
	}
}
