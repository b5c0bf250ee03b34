package Telbetix.smeui.uimainmodule;

import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import org.dom4j.Document;

/**
 * Richiesta eseguita da un modulo esterno (in ascolto su una porta di questa macchina), tenuta nello
 * stack dei moduli del frame come se fosse un modulo.
 */
public class UIExternalObjRequest implements UIStackableObject {

	public static final String OBJECT_TYPE = "EXTERNAL_REQUEST";

	private String iFunction;
	private int iExternalModulePort;
	private Document iXMLDocument;
	private String iStackCode = null;
	private GenericGuiEvent iGuiEvent = null;

	public UIExternalObjRequest(MainGuiFrame aMainGuiFrame, String aFunction, int aExternalModulePort, Document aXMLDocument) {
		iFunction = aFunction;
		iExternalModulePort = aExternalModulePort;
		iXMLDocument = aXMLDocument;
	}

	public String getFunction() {
		return iFunction;
	}

	public int getExternalModulePort() {
		return iExternalModulePort;
	}

	public String getStackCode() {
		return iStackCode;
	}

	public void setStackCode(String aStackCode) {
		iStackCode = aStackCode;
	}

	public String getObjectType() {
		return OBJECT_TYPE;
	}

	public GenericGuiEvent getGuiEvent() {
		return iGuiEvent;
	}

	public void setGuiEvent(GenericGuiEvent aGuiEvent) {
		iGuiEvent = aGuiEvent;
	}

	public UIFunInputStructure getFunInputStructure() {
		// The event's own structure takes precedence. Otherwise the stored function text is
		// decoded again on every call.
		if (iGuiEvent != null && iGuiEvent.getFunInputStructure() != null) {
			return iGuiEvent.getFunInputStructure();
		}
		// A request without function text has no structure.
		return iFunction == null ? null : UIFunctionDecoder.getFunInputStructure(iFunction);
	}

	public Document getXMLDocument() {
		return iXMLDocument;
	}
}
