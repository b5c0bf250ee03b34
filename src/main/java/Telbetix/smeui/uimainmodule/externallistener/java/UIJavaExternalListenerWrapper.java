package Telbetix.smeui.uimainmodule.externallistener.java;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommon.uiexternalservices.UILoocupSession;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.externallistener.UIAbstractExternalListenerWrapper;
import Telbetix.smeui.uimainmodule.externallistener.UiExternalListenerTester;

/**
 * Wrapper dei listener Java: istanzia la classe indicata dall'indirizzo (in modalita' di test il
 * listener di prova, che rilegge i file di test) e le gira le richieste.
 */
public class UIJavaExternalListenerWrapper extends UIAbstractExternalListenerWrapper {

	/**
	 * Null until initialize succeeds, and again after a failure or destroy; sendEvt then answers
	 * null.
	 */
	private UIJavaExternalListenerInterface iImplementation = null;

	public UIJavaExternalListenerWrapper(UIJavaExternalListener aListener) {
		super(aListener);
	}

	@Override
	public boolean initialize() {
		UIJavaExternalListener vListener = (UIJavaExternalListener) getListener();
		try {
			if (vListener.isTestMode()) {
				iImplementation = new UiExternalListenerTester();
			} else {
				// The class needs a public no-argument constructor; a missing class or constructor
				// ends in the catch below.
				Object vObj = Class.forName(vListener.getAddress()).getDeclaredConstructor().newInstance();
				if (!(vObj instanceof UIJavaExternalListenerInterface)) {
					vListener.setErrorMessage("La classe " + vListener.getAddress() + " non e' un listener Java");
					return false;
				}
				iImplementation = (UIJavaExternalListenerInterface) vObj;
			}
			// A false from the implementation is returned as is, and the instance is kept so that
			// destroy still reaches it.
			return iImplementation.initialize(new UILoocupSession(), vListener);
		} catch (Exception exc) {
			LogManager.error(exc);
			vListener.setErrorMessage("Listener " + vListener.getCodice() + ": " + exc);
			iImplementation = null;
			return false;
		}
	}

	@Override
	public String sendEvt(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		return iImplementation == null ? null : iImplementation.sendEvt(aFrame, aFunInput);
	}

	@Override
	public void destroy() {
		if (iImplementation != null) {
			// Only this type has a running listener to stop, and it is stopped before destroy is
			// called.
			if (iImplementation instanceof UIJavaExternalAbstractListener) {
				((UIJavaExternalAbstractListener) iImplementation).stopListener();
			}
			iImplementation.destroy();
			iImplementation = null;
		}
	}
}
