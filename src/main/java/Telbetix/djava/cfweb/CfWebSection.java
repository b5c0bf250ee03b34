package Telbetix.djava.cfweb;

import org.dom4j.Element;

/**
 * Sezione del form (elemento XML della sezione) con la comunicazione del form a cui appartiene.
 */
public class CfWebSection {
	private Element iXML;
	private CfWebComunication iCom;

	public CfWebSection(Element aSection, CfWebComunication aCom) {
		iXML = aSection;
		iCom = aCom;
	}

	public Element getXML() {
		return iXML;
	}

	/** Imposta l'attributo Compilata delle proprieta' della sezione ("1" = compilata). */
	public void setCompiled(String aCompiled) {
		// A section without Proprieta is left unchanged; on an existing attribute addAttribute
		// replaces the value.
		Element vProp = iXML.element("Proprieta");
		if (vProp != null)
			vProp.addAttribute(SectionProperties.PSEC_COMPILED, aCompiled);
	}

	/** Imposta il messaggio iniziale della sezione (Option/@InitMessage). */
	public void setInitMessage(String aMessage) {
		// Without an Option element the message is dropped without notice.
		Element vOption = iXML.element("Option");
		if (vOption != null)
			vOption.addAttribute("InitMessage", aMessage);
	}
}
