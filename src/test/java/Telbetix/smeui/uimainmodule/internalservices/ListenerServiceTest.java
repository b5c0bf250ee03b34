package Telbetix.smeui.uimainmodule.internalservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;
import Telbetix.smeui.uimainmodule.externallistener.UIExternalListenersManager;
import Telbetix.smeui.uimainmodule.externallistener.java.UIJavaExternalListenerWrapper;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/** JA_00_16 LIS.ALL: the listeners declared in the setup, listed as a grid. */
public class ListenerServiceTest {

	@Test
	public void declaredListenersListed() throws Exception {
		// The client starts before the list is set, so the list set below is the one the service
		// sees.
		InternalServiceClient.start();
		UIExternalListenersManager.setListenerList(DocumentHelper.parseText(
				"<Setup><Listener Cod=\"SATST\" Txt=\"Ascolto di prova\" Add=\"localhost\" Protocol=\"JAVA\" TestMode=\"1\"/></Setup>").getRootElement());
		try {
			List<?> vRows = DocumentHelper.parseText(InternalServiceClient.run("F(EXB;JA_00_16;LIS.ALL)")).selectNodes("//Riga");
			assertEquals(1, vRows.size());
			// Only the code and text at the start of Fld are checked. The fields after them are
			// left free.
			assertTrue(((Element) vRows.get(0)).attributeValue("Fld").startsWith("SATST|Ascolto di prova|"));
		} finally {
			// The listener manager is shared through static calls, so listeners are destroyed in
			// finally to keep them out of other tests.
			UIExternalListenersManager.destroyAllListener(true);
		}
	}

	/** SET.TST on a socket listener starts it with the test wrapper. */
	@Test
	public void socketListenerStartsInTestMode() throws Exception {
		InternalServiceClient.start();
		// The listener is SOCKET here, with no TestMode attribute. Test mode has to come from
		// SET.TST.
		UIExternalListenersManager.setListenerList(DocumentHelper.parseText(
				"<Setup><Listener Cod=\"SKTST\" Txt=\"Socket di prova\" Add=\"localhost:1\" Protocol=\"SOCKET\"/></Setup>").getRootElement());
		try {
			// 1(;;SKTST) selects the listener by its code.
			InternalServiceClient.run("F(EXB;JA_00_16;SET.TST) 1(;;SKTST)");
			assertTrue(UIExternalListenersManager.getListener("SKTST").isTestMode());
			// In test mode even a socket listener runs with the Java wrapper.
			assertTrue(UIExternalListenersManager.getListener("SKTST").getWrapper() instanceof UIJavaExternalListenerWrapper);
		} finally {
			UIExternalListenersManager.destroyAllListener(true);
		}
	}
}
