package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.ErrorEvent;
import Telbetix.smeui.uimainmodule.internalappserver.ServletLockController;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;

import org.junit.Test;

public class ExecGuiEventTest {

	/**
	 * The request thread checks the lock inside the monitor: while it holds the monitor, a finishing
	 * event must not have cleared the lock yet, or the request would read a result not yet set.
	 */
	@Test
	public void lockStaysSetUntilTheResultIsWrittenUnderTheMonitor() throws Exception {
		final String vKey = SessionManager.getInstance().createSession("localhost", "usr", "pwd", "01", false, null).getClientSessionID();
		final UIFunInputStructure vFun = new UIFunInputStructure();
		final ErrorEvent vEvt = new ErrorEvent(this, "done");
		vEvt.setFunInput(vFun);
		final ExecGuiEvent vExec = new ExecGuiEvent("test");
		ServletLockController.setLocked(vFun, vKey, true);
		Object vLock = ServletLockController.getLockObj(vFun, vKey);
		Thread vFinisher = new Thread() {
			@Override
			public void run() {
				SessionManager.getInstance().openTransaction(vKey);
				vExec.onFinishedGuiEvent(vEvt, "done");
			}
		};
		synchronized (vLock) {
			vFinisher.start();
			// until the finishing thread waits for this monitor (or is done)
			while (vFinisher.isAlive() && !isBlockedOn(vFinisher, vLock)) {
				Thread.sleep(5);
			}
			assertTrue(ServletLockController.isLocked(vFun, vKey));
		}
		vFinisher.join(10000);
		assertFalse(ServletLockController.isLocked(vFun, vKey));
	}

	private static boolean isBlockedOn(Thread aThread, Object aLock) {
		LockInfo vInfo = ManagementFactory.getThreadMXBean().getThreadInfo(aThread.getId()).getLockInfo();
		return aThread.getState() == Thread.State.BLOCKED && vInfo != null
				&& vInfo.getIdentityHashCode() == System.identityHashCode(aLock);
	}
}
