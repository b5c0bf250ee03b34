package Telbetix.smeui.uiperformance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import org.junit.Test;

/**
 * Monitor delle prestazioni (JA_00_49).
 */
public class AS400PerformanceManagerTest {

	/** END stops the monitor that MON started, and a later MON starts it again. */
	@Test
	public void endStopsTheMonitorAndMonStartsItAgain() throws Exception {
		// the monitor keeps its settings in session variables
		LoocupSession vSession = SessionManager.getInstance().createSession("localhost", "usr", "pwd", "01", false, null);
		// The monitor's session variables need an open transaction. It is closed in finally.
		SessionManager.getInstance().openTransaction(vSession.getClientSessionID());
		try {
			// The manager is a single shared instance, so its state carries from call to call and
			// across tests.
			AS400PerformanceManager vManager = AS400PerformanceManager.getInstance();
			String vMon = "F(EXB;JA_00_49;MON) INPUT(NUMCALL(1) INTERVAL(60))";
			String vEnd = "F(EXB;JA_00_49;END)";
			vManager.manageRequest(new UIFunctionDecoder(vMon).getFunInput(), null);
			assertTrue(vManager.isMonitorActive());
			vManager.manageRequest(new UIFunctionDecoder(vEnd).getFunInput(), null);
			assertFalse(vManager.isMonitorActive());
			vManager.manageRequest(new UIFunctionDecoder(vMon).getFunInput(), null);
			assertTrue(vManager.isMonitorActive());
			// The last END leaves the monitor stopped for whatever runs next.
			vManager.manageRequest(new UIFunctionDecoder(vEnd).getFunInput(), null);
		} finally {
			SessionManager.getInstance().closeTransaction();
		}
	}
}
