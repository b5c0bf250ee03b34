package Telbetix.smeui.uireportmodule;

import static org.junit.Assert.assertEquals;

import Telbetix.smeui.uimainmodule.InternalServiceClient;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class UIReportViewerModuleTest {

	@Test
	public void reportViewersAreBuiltOnTheEventThread() throws Exception {
		InternalServiceClient.start();
		final BlockingQueue<Boolean> vOnEventThread = new ArrayBlockingQueue<Boolean>(1);
		ReportTemplate vTemplate = new ReportTemplate("VIEWTEST", "", null, null, MainGuiFrame.getFramePrincipale(), null, true, false) {
			public String getReportFilePath() {
				vOnEventThread.offer(SwingUtilities.isEventDispatchThread());
				return super.getReportFilePath();
			}

			public String getOutputFile() {
				return "";
			}

			public Vector getDesignFilesPathList() {
				return new Vector();
			}
		};
		new UIReportViewerModule(MainGuiFrame.getFramePrincipale(), null, vTemplate);
		assertEquals(Boolean.TRUE, vOnEventThread.poll(30, TimeUnit.SECONDS));
	}
}
