package Telbetix.smeui.uicommon.uiexternalservices.java;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uiexternalservices.UIAbstractExternalServer;
import Telbetix.smeui.uicommon.uiexternalservices.UIAbstractExternalServerWrapper;
import Telbetix.smeui.uicommon.uiexternalservices.UILoocupSession;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.util.Hashtable;

/**
 * Server esterno di protocollo JAVA: l'indirizzo e' il nome della classe che implementa
 * UIJavaExternalServerInterface, istanziata e avviata dal suo wrapper.
 */
public class UIJavaExternalServer extends UIAbstractExternalServer {

	public UIJavaExternalServer(String aCode, String aDesc, String aAddress, String aLoadOnStartup, String aParameters) {
		super(aCode, aDesc, aAddress, aLoadOnStartup, aParameters);
		// The wrapper is created here, so every server of this protocol has one before the manager
		// tries to start it.
		setWrapper(new UIJavaExternalServerWrapper(this));
	}

	@Override
	public String getProtocol() {
		return JAVA_PROTOCOL;
	}

	@Override
	public Hashtable getServerSpecificParametersList() {
		// This protocol has no specific parameters, so the table is always empty.
		return new Hashtable();
	}

	/**
	 * Valido se indica la classe del servizio.
	 */
	@Override
	public boolean validate() {
		if (StringUtility.isEmptyString(getAddress())) {
			setErrorMessage("UIJavaExternalServer: il server " + getCodice() + " non indica la classe del servizio");
			// Besides failing validation, the server is disabled, so the manager never starts it.
			setServerEnabled(false);
			return false;
		}
		return true;
	}

	/**
	 * Wrapper che istanzia la classe del servizio e le gira le richieste.
	 */
	public static class UIJavaExternalServerWrapper extends UIAbstractExternalServerWrapper {

		private UIJavaExternalServerInterface iService = null;

		public UIJavaExternalServerWrapper(UIJavaExternalServer aServer) {
			super(aServer);
		}

		@Override
		public boolean initialize() {
			try {
				// The class needs an accessible no-argument constructor. Any load or construction
				// failure is caught below and kept as the error message.
				Object vObj = Class.forName(getServer().getAddress()).getDeclaredConstructor().newInstance();
				if (!(vObj instanceof UIJavaExternalServerInterface)) {
					getServer().setErrorMessage("La classe " + getServer().getAddress() + " non e' un servizio esterno Java");
					return false;
				}
				iService = (UIJavaExternalServerInterface) vObj;
				boolean vOk = iService.initialize(new UILoocupSession(), (UIJavaExternalServer) getServer());
				// The flag is set here and is set again by the manager from the returned value.
				getServer().setInitialized(vOk);
				return vOk;
			} catch (Exception exc) {
				LogManager.error(exc);
				getServer().setErrorMessage(exc.toString());
				return false;
			}
		}

		@Override
		public String readExtServiceXml(UIFunInputStructure aFunInput) {
			// The event time is updated even when no service is loaded and null is returned.
			getServer().setLastEventTime(System.currentTimeMillis());
			return iService == null ? null : iService.readServiceXml(aFunInput);
		}

		@Override
		public void destroy() {
			if (iService != null) {
				iService.destroy();
				iService = null;
			}
			// Cleared even when no service was ever loaded.
			getServer().setInitialized(false);
		}

		@Override
		public String ping() {
			// Returns OK only while a service instance exists and the server is flagged as
			// started. Null means not active.
			return iService != null && getServer().isInitialized() ? "OK" : null;
		}
	}
}
