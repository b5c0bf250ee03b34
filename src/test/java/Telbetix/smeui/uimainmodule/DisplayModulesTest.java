package Telbetix.smeui.uimainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uicube.databeacon.UIDatabeaconModule;
import Telbetix.smeui.uischeduler.UISchedulerModule;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtDiagramEntry;
import com.dlsc.djt.gantt.DjtTimeLine;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The display modules run from the main window as the program dispatches a function: each reads
 * its answer (a data file under stubs/host/data/files, through JA_00_00 XML.REA) and shows its data.
 */
public class DisplayModulesTest {

	private static final String FILES = "stubs/host/data/files/";
	private static MainGuiFrame sFrame;

	@BeforeClass
	public static void startClient() {
		MainApplication.readArguments(new String[0]);
		MainApplication.readSettings(new File(System.getProperty("user.dir"), "LOOCUP_SET/CFG/configuration.standalone.properties"));
		sFrame = MainApplication.start();
		assertNotNull(sFrame);
	}

	@AfterClass
	public static void closeClient() {
		for (Frame vFrame : Frame.getFrames()) {
			if (vFrame instanceof MainGuiFrame) {
				vFrame.dispose();
			}
		}
	}

	/** Runs aFun from the main window and waits for the module of class aType that it shows. */
	@SuppressWarnings("unchecked")
	static <T> T run(String aFun, Class<T> aType) throws InterruptedException {
		sFrame.guiActionRequested(new FunctionToGuiEventDecoder(sFrame).getGuiEvent(aFun));
		for (int i = 0; i < 300; i++) {
			for (Frame vFrame : Frame.getFrames()) {
				if (vFrame instanceof MainGuiFrame) {
					for (Object vModule : ((MainGuiFrame) vFrame).getOpenedModulesList()) {
						if (aType.isInstance(vModule)) {
							((MainGuiFrame) vFrame).getOpenedModulesList().remove(vModule);
							return (T) vModule;
						}
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nessun modulo " + aType.getSimpleName() + " per " + aFun);
	}

	static String read(String aComp, String aFile) {
		return "F(" + aComp + ";JA_00_00;XML.REA) 1(J1;PATHFILE;" + FILES + aFile + ")";
	}

	/** Each row's start and end dates and times become a bar inside the time line's visible range. */
	@Test
	public void schedulerDrawsOneBarPerRowInItsGroup() throws Exception {
		UISchedulerModule vModule = run(read("GNT", "scheduler.xml"), UISchedulerModule.class);
		DjtDiagram[] vDiagrams = vModule.getScheduler().getDiagrams();
		assertEquals(3, vDiagrams.length);
		assertEquals("TORNIO1", vDiagrams[2].getName());
		DjtDiagramEntry vBar = vDiagrams[2].getEntries()[1];
		assertEquals("Tornitura flangia", vBar.getName());
		assertEquals(12, vBar.getEndTime().get(java.util.Calendar.HOUR_OF_DAY));
		DjtTimeLine vLine = vModule.getScheduler().getTimeLine();
		for (DjtDiagram vDiagram : vDiagrams) {
			for (DjtDiagramEntry vEntry : vDiagram.getEntries()) {
				assertTrue(vEntry.getStartTime().getTimeInMillis() >= vLine.getFirstTimeUnit());
				assertTrue(vEntry.getEndTime().getTimeInMillis() <= vLine.getLastTimeUnit());
			}
		}
	}

	/** The cube writes its grid as the data file of the cube engine, under the configured folders. */
	@Test
	public void cubeWritesItsRowsAsTheEngineDataFile() throws Exception {
		UIDatabeaconModule.BASE_OUTPUT_DIR = null;
		sFrame.guiActionRequested(new FunctionToGuiEventDecoder(sFrame).getGuiEvent(read("CUB", "cube.xml")));
		File vData = null;
		for (int i = 0; i < 300 && (vData == null || !vData.isFile()); i++) {
			Thread.sleep(100);
			vData = UIDatabeaconModule.BASE_OUTPUT_DIR == null ? null : new File(UIDatabeaconModule.BASE_OUTPUT_DIR, "VENDITE.txt");
		}
		List<String> vRows = Files.readAllLines(vData.toPath());
		assertEquals("Area\tArticolo\tMese\tQuantita\tImporto", vRows.get(0));
		assertEquals("SUD\tB02\t2026-02\t12\t2461.50", vRows.get(4));
		assertTrue(new File(UIDatabeaconModule.BASE_OUTPUT_DIR, "VENDITE.ds4").isFile());
	}
}
