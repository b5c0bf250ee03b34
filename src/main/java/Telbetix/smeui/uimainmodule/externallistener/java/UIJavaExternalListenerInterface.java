package Telbetix.smeui.uimainmodule.externallistener.java;

import Telbetix.smeui.uicommon.uiexternalservices.UILoocupSession;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Listener esterno scritto in Java, caricato per nome di classe dal suo wrapper.
 */
public interface UIJavaExternalListenerInterface {

	/** Avvia il listener; false se non puo' partire */
	public boolean initialize(UILoocupSession aLoocupSession, UIJavaExternalListener aListener);

	/** Invia un evento (una funzione F(EVT;...)) al frame */
	public String sendEvt(MainGuiFrame aFrame, UIFunInputStructure aFunInput);

	/** Segnala che il listener e' vivo */
	public String ping(MainGuiFrame aFrame);

	/**
	 * Called by the wrapper on shutdown, after stopListener for UIJavaExternalAbstractListener
	 * instances; the wrapper then drops its reference.
	 */
	public void destroy();
}
