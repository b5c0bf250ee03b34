package Telbetix.smec_s.businnesObj.smever;

import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetDataField;

/**
 * Business object della chiamata JA*SMEVER: la versione del server torna nella risposta D2,
 * senza campi dati.
 */
public class SmeverBO extends NetBaseObject {

	public NetDataField[] getAllInputDataFields() {
		return null;
	}

	/**
	 * Returns null because the only result is the D2 text, not data fields.
	 */
	public NetDataField[] getAllResponseDataFields() {
		return null;
	}
}
