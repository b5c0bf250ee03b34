package Telbetix.smeui.uidatastructure;

import Telbetix.smeui.uiutilities.UIXmlUtilities;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Messaggio di una risposta XML: testo, livello e tipo.
 */
public class UIXmlMessageObject {

	/**
	 * The defaults equal what the setters store for null, so getXml never writes a null attribute.
	 */
	private String iText = "";
	private String iLivello = "0";
	private String iTipo = "INFO";

	public String getText() {
		return iText;
	}

	public void setText(String aText) {
		iText = aText == null ? "" : aText;
	}

	public String getLivello() {
		return iLivello;
	}

	public void setLivello(String aLivello) {
		iLivello = aLivello == null ? "0" : aLivello;
	}

	public String getTipo() {
		return iTipo;
	}

	public void setTipo(String aTipo) {
		iTipo = aTipo == null ? "INFO" : aTipo;
	}

	public Element getXml() {
		// All three attributes are always written, an empty text included.
		Element vEl = DocumentHelper.createElement(UIXmlUtilities.MESSAGGIO);
		vEl.addAttribute(UIXmlUtilities.TESTO, iText);
		vEl.addAttribute(UIXmlUtilities.LIVELLO, iLivello);
		vEl.addAttribute(UIXmlUtilities.TIPO, iTipo);
		return vEl;
	}
}
