package Telbetix.smeui.uicommon.uiexternalservices.java;

import Telbetix.smeui.uicommon.uiexternalservices.UILoocupSession;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Servizio esterno scritto in Java, caricato per nome di classe da un UIJavaExternalServer.
 */
public interface UIJavaExternalServerInterface {

	/**
	 * Avvia il servizio; false se non puo' partire.
	 */
	public boolean initialize(UILoocupSession aLoocupSession, UIJavaExternalServer aServer);

	/**
	 * Xml della funzione richiesta al servizio (null se il servizio non ne produce).
	 */
	public String readServiceXml(UIFunInputStructure aFunInput);

	/**
	 * Called by the wrapper on shutdown. The instance is then dropped, and a later start loads a
	 * new one.
	 */
	public void destroy();
}
