package Telbetix.smeui.uimainmodule;

import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import java.io.File;

/**
 * For the tests of the internal services: starts the client once in the test JVM as main does,
 * standalone (environment from the shipped initial XML), and runs a function through
 * UIXmlProvider.readXml as the program calls it (messages not shown in dialogs).
 */
public final class InternalServiceClient {

	private InternalServiceClient() {
	}

	public static synchronized void start() {
		// A non-null transaction is taken to mean the client already runs, so start works only
		// once per JVM; synchronized keeps two tests from starting it together.
		if (SessionManager.getInstance().getTransaction() != null)
			return;
		MainApplication.readArguments(new String[] { "--xmlini" });
		MainApplication.readSettings(new File(System.getProperty("user.dir"), "LOOCUP_SET/CFG/configuration.standalone.properties"));
		MainApplication.start();
	}

	public static String run(String aFun) {
		// Every call starts the client first, so callers need no setup of their own.
		start();
		return UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(aFun), true);
	}
}
