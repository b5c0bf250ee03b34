package Telbetix.smeui.uiserverside.nodes;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.io.Serializable;
import java.util.UUID;

/**
 * Richiesta di un xml a un nodo e sua risposta. Il codice della richiesta, unico, permette a chi
 * l'ha inviata di ritrovare la risposta.
 */
public class XmlRequestData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed when the object is created and serialized with it, so the response keeps the code of
	 * its request.
	 */
	private final String iRequestCode = UUID.randomUUID().toString();
	private UIFunInputStructure iFunInpStr;
	private String iXmlResponse;

	public String getRequestCode() {
		return iRequestCode;
	}

	public UIFunInputStructure getFunInpStr() {
		return iFunInpStr;
	}

	public void setFunInpStr(UIFunInputStructure aFunInpStr) {
		iFunInpStr = aFunInpStr;
	}

	public String getXmlResponse() {
		return iXmlResponse;
	}

	public void setXmlResponse(String aXmlResponse) {
		iXmlResponse = aXmlResponse;
	}
}
