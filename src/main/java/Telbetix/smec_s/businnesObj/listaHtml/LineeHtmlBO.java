package Telbetix.smec_s.businnesObj.listaHtml;

import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetDataField;

/**
 * Business object della lista HTML (messaggio JA*LISHTM): una riga per chiamata nella parte dati,
 * con la ricevuta "FINE" dopo l'ultima.
 */
public class LineeHtmlBO extends NetBaseObject {

	public NetDataField[] getAllInputDataFields() {
		return null;
	}

	/**
	 * No response fields: each row is read whole from the D2 data part, not split by name.
	 */
	public NetDataField[] getAllResponseDataFields() {
		return null;
	}
}
