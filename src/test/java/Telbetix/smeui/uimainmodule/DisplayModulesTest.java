package Telbetix.smeui.uimainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uicommand.UILoocupMenuBar;
import Telbetix.smeui.uicommand.uimessage.UIMessageDialogExtended;
import Telbetix.smeui.uidatastructure.uigridxml.tablepanel.UIGridXmlTablePanel;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uibasemodule.UIBaseModule;
import Telbetix.smeui.uichart.UIChartModule;
import Telbetix.smeui.uicube.databeacon.UIDatabeaconModule;
import Telbetix.smeui.uigraph.UIGraphLinkBrowser;
import Telbetix.smeui.uigraph.UIGraphModule;
import Telbetix.smeui.uiinternalweb.UIInternalWebModule;
import Telbetix.smeui.uimap.UIMapLabelImage;
import Telbetix.smeui.uimap.UIMapModule;
import Telbetix.smeui.uischeduler.UISchedulerModule;
import Telbetix.smeui.uiworkflow.UIWorkflowDesignModule;
import Telbetix.smeui.wfd.LoocupWFDManager;
import Telbetix.smeui.uispc.UISPCModule;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;
import Telbetix.smeui.uitree.UITreeModule;
import Telbetix.smeui.uitable.UITabellaTablePanel;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtDiagramEntry;
import com.dlsc.djt.gantt.DjtSheet;
import com.dlsc.djt.gantt.DjtTimeLine;
import com.touchgraph.graphlayout.Node;
import com.touchgraph.graphlayout.TGPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.dom4j.Document;
import org.dom4j.Element;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.data.category.CategoryDataset;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The display modules run from the main window as the program dispatches a function: each reads
 * its answer (a data file under stubs/host/data/files, through JA_00_00 XML.REA) and shows its data.
 */
public class DisplayModulesTest {

	private static final String FILES = "stubs/host/data/files/";
	private static final Set<Object> SEEN = new HashSet<Object>();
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
	static <T> T run(String aFun, Class<T> aType) throws InterruptedException {
		sFrame.guiActionRequested(new FunctionToGuiEventDecoder(sFrame).getGuiEvent(aFun));
		return waitFor(aType);
	}

	/** Waits for a module of class aType shown in any window that an earlier run did not give. */
	@SuppressWarnings("unchecked")
	static <T> T waitFor(Class<T> aType) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Frame vFrame : Frame.getFrames()) {
				if (vFrame instanceof MainGuiFrame) {
					for (Object vModule : ((MainGuiFrame) vFrame).getOpenedModulesList()) {
						if (aType.isInstance(vModule) && SEEN.add(vModule)) {
							return (T) vModule;
						}
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nessun modulo " + aType.getSimpleName());
	}

	/** First component of class aType inside aParent. */
	@SuppressWarnings("unchecked")
	static <T> T find(Container aParent, Class<T> aType) {
		for (Component vC : aParent.getComponents()) {
			T vFound = aType.isInstance(vC) ? (T) vC : vC instanceof Container ? find((Container) vC, aType) : null;
			if (vFound != null) {
				return vFound;
			}
		}
		return null;
	}

	static String read(String aComp, String aFile) {
		return "F(" + aComp + ";JA_00_00;XML.REA) 1(J1;PATHFILE;" + FILES + aFile + ")";
	}

	/** Each row's start and end dates and times become a bar inside the time line's visible range. */
	@Test
	public void schedulerDrawsOneBarPerRowInItsGroup() throws Exception {
		UISchedulerModule vModule = run(read("GNT", "scheduler.xml"), UISchedulerModule.class);
		DjtSheet vSheet = find(vModule, DjtSheet.class);
		DjtDiagram[] vDiagrams = vSheet.getDiagrams();
		assertEquals(3, vDiagrams.length);
		assertEquals("TORNIO1", vDiagrams[2].getName());
		DjtDiagramEntry vBar = vDiagrams[2].getEntries()[1];
		assertEquals("Tornitura flangia", vBar.getName());
		assertEquals(12, vBar.getEndTime().get(java.util.Calendar.HOUR_OF_DAY));
		DjtTimeLine vLine = vSheet.getTimeLine();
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

	/** Every object of the tree becomes a labelled node. */
	@Test
	public void graphShowsEveryObjectAsALabelledNode() throws Exception {
		UIGraphModule vModule = run(read("GRF", "graph.xml"), UIGraphModule.class);
		TGPanel vPanel = find(vModule, UIGraphLinkBrowser.class).getTGPanel();
		Set<String> vLabels = new HashSet<String>();
		for (Node vNode : vPanel.getGES().getNodes()) {
			vLabels.add(vNode.getLabel());
		}
		assertEquals(8, vLabels.size());
		assertTrue(vLabels.contains("Bicicletta") && vLabels.contains("Pneumatico"));
	}

	/** The chart shows each numeric column as a series over the rows' categories. */
	@Test
	public void chartShowsTheGridValuesBySeriesAndCategory() throws Exception {
		UIChartModule vModule = run(read("CHA", "chart.xml"), UIChartModule.class);
		CategoryDataset vData = find(vModule, ChartPanel.class).getChart().getCategoryPlot().getDataset();
		assertEquals(2, vData.getRowCount());
		assertEquals(4, vData.getColumnCount());
		assertEquals(1100, vData.getValue("Sud", "T3").intValue());
		assertEquals(1750, vData.getValue("Nord", "T4").intValue());
	}

	/** The control chart plots each sample's mean, with the centre line and limits at three sigma. */
	@Test
	public void spcChartPlotsSampleMeansWithinControlLimits() throws Exception {
		UISPCModule vModule = run(read("SPC", "spc.xml"), UISPCModule.class);
		CategoryPlot vPlot = find(vModule, ChartPanel.class).getChart().getCategoryPlot();
		CategoryDataset vData = vPlot.getDataset();
		assertEquals(8, vData.getColumnCount());
		assertEquals(20.000667, vData.getValue(0, 1).doubleValue(), 1e-6);
		double[] vLimits = new double[3];
		int i = 0;
		for (Object vMarker : vPlot.getRangeMarkers(org.jfree.ui.Layer.FOREGROUND)) {
			vLimits[i++] = ((ValueMarker) vMarker).getValue();
		}
		assertEquals(20.002208, vLimits[0], 1e-5);
		assertTrue(vLimits[1] > 20.0104 && vLimits[2] < 19.99);
		assertEquals(vLimits[0] - vLimits[2], vLimits[1] - vLimits[0], 1e-9);
	}

	/** The map shows its section's background with the areas of the script, a filled one in its colour. */
	@Test
	public void mapDrawsTheSectionWithItsAreas() throws Exception {
		UIMapModule vModule = run(read("MAP", "map.xml"), UIMapModule.class);
		assertEquals(1, vModule.getIPanelBackground().length);
		UIMapLabelImage vLabel = vModule.getIPanelBackgroundElem(0).getILabelBackground();
		for (int i = 0; i < 100 && vLabel.getWidth() == 0; i++) {
			Thread.sleep(100);
		}
		BufferedImage vImage = new BufferedImage(vLabel.getWidth(), vLabel.getHeight(), BufferedImage.TYPE_INT_RGB);
		// on the event thread, as the window paints it: the label keeps the Graphics it paints on
		SwingUtilities.invokeAndWait(() -> vLabel.paint(vImage.getGraphics()));
		assertTrue(vModule.getIReader().getErrors().toString(), vModule.getIReader().getErrors().isEmpty());
		int vRgb = vImage.getRGB(vImage.getWidth() * 38 / 100, vImage.getHeight() * 82 / 100);
		assertTrue(Integer.toHexString(vRgb), ((vRgb >> 16) & 0xff) - (vRgb & 0xff) > 40);
	}

	/** A comment at the end of an area's row (G.SUB) is left out of the script, as on any other row. */
	@Test
	public void mapLeavesOutTheCommentOfAnAreaRow() throws Exception {
		File vFile = File.createTempFile("map", ".xml");
		vFile.deleteOnExit();
		Files.write(vFile.toPath(), new String(Files.readAllBytes(new File(FILES + "map.xml").toPath()), "UTF-8").replace("Nam='S' Tps='AREA'",
				"Nam='S' Tps='AREA' // spedizioni").getBytes("UTF-8"));
		UIMapModule vModule = run("F(MAP;JA_00_00;XML.REA) 1(J1;PATHFILE;" + vFile + ")", UIMapModule.class);
		assertEquals(1, vModule.getIPanelBackground().length);
	}

	/** An answer of the service that is not XML gives the map's error message. */
	@Test
	public void mapShowsAnErrorOnAnAnswerThatIsNotXml() throws Exception {
		new Thread(() -> new UIMapModule(null, sFrame, new UIFunctionDecoder("F(MAP;*MAPMAG;)").getFunInput(), null) {
			protected String getDocXML() {
				return "<UiTelbetix><Contenuto>";
			}
		}).start();
		for (int i = 0; i < 100; i++) {
			for (java.awt.Window vWindow : java.awt.Window.getWindows()) {
				if (vWindow instanceof UIMessageDialogExtended && vWindow.isShowing()) {
					vWindow.setVisible(false);
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nessun messaggio d'errore");
	}

	/** The refresh that the script's timer asks for rebuilds the map on the event thread. */
	@Test
	public void mapRefreshRebuildsOnTheEventThread() throws Exception {
		final String vXml = new String(Files.readAllBytes(new File(FILES + "map.xml").toPath()), "UTF-8");
		final BlockingQueue<Boolean> vOnEdt = new ArrayBlockingQueue<Boolean>(1);
		new UIMapModule(null, sFrame, new UIFunctionDecoder("F(MAP;*MAPMAG;)").getFunInput(),
				UIXmlUtilities.buildDocumentFromXmlString(vXml.replace("</Contenuto>", "::G.TIM Time='10'\n</Contenuto>"))) {
			protected String getDocXML() {
				return vXml;
			}
			public void removeAll() {
				vOnEdt.offer(SwingUtilities.isEventDispatchThread());
				super.removeAll();
			}
		};
		assertEquals(Boolean.TRUE, vOnEdt.poll(10, TimeUnit.SECONDS));
	}

	/** The web module shows the page that the function names, its text and its table. */
	@Test
	public void webShowsTheNamedPage() throws Exception {
		UIInternalWebModule vModule = run("F(WEB;;) 1(J1;PATHFILE;" + FILES + "web.html)", UIInternalWebModule.class);
		assertTrue(pageText(vModule).contains("Magazzino"));
	}

	static String pageText(UIInternalWebModule aModule) throws Exception {
		JEditorPane vPane = find(aModule, JEditorPane.class);
		for (int i = 0; i < 100 && !vPane.getDocument().getText(0, vPane.getDocument().getLength()).contains("Bianchi"); i++) {
			Thread.sleep(100);
		}
		return vPane.getDocument().getText(0, vPane.getDocument().getLength());
	}

	/** The flow runs its steps in order in its own full-screen window: the second starts when the first one's module is closed; after the last its window closes. */
	@Test
	public void flowRunsItsStepsOneAfterTheOther() throws Exception {
		sFrame.guiActionRequested(new FunctionToGuiEventDecoder(sFrame).getGuiEvent(read("FLU", "flow.xml")));
		UIInternalWebModule vFirst = waitFor(UIInternalWebModule.class);
		assertTrue(pageText(vFirst).contains("Portale interno"));
		vFirst.functionF12Performed();
		UIChartModule vSecond = waitFor(UIChartModule.class);
		assertEquals(4, find(vSecond, ChartPanel.class).getChart().getCategoryPlot().getDataset().getColumnCount());
		MainGuiFrame vPopup = vSecond.getMainFrame();
		assertEquals("il frame del flusso non e' a tutto schermo", GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize(), vPopup.getSize());
		vSecond.functionF12Performed();
		for (int i = 0; i < 100 && vPopup.isDisplayable(); i++) {
			Thread.sleep(100);
		}
		assertFalse("il frame del flusso resta aperto dopo l'ultimo passo", vPopup.isDisplayable());
	}

	/**
	 * The menu bar's main menu holds the base entries of menubar.xml and, after them, the application's
	 * menu of the environment (Setup/Program/BAS/UIPopup); pressing an entry runs its function.
	 */
	@Test
	public void menuBarShowsTheBaseAndApplicationEntries() throws Exception {
		Document vEnv = UIXmlUtilities.buildDocumentFromXmlFile(new File("stubs/host/data/COL_CHG_.xml"));
		// as a start whose first menu comes from the environment XML (the standalone start leaves it 0)
		UIVariableManager.setVarValue("*BASEMNU", "1");
		UILoocupMenuBar.setApplicationMenu((Element) vEnv.getRootElement().selectSingleNode("Setup/Program/BAS/UIPopup"));
		JMenu vMain = new UILoocupMenuBar(sFrame).getMenu(0);
		JMenu vSales = null;
		List<String> vTexts = new java.util.ArrayList<String>();
		for (Component vC : vMain.getMenuComponents()) {
			if (vC instanceof JMenu) {
				vTexts.add(((JMenu) vC).getText());
				vSales = "Vendite".equals(((JMenu) vC).getText()) ? (JMenu) vC : vSales;
			}
		}
		assertTrue(vTexts.toString(), vTexts.contains("Esci") && vTexts.indexOf("Vendite") > vTexts.indexOf("Esci"));
		JMenu vCustomers = (JMenu) vSales.getMenuComponent(0);
		assertEquals("Clienti", vCustomers.getText());
		vCustomers.dispatchEvent(new MouseEvent(vCustomers, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		assertEquals(3, find(waitFor(UITabellaTablePanel.class), JTable.class).getRowCount());
	}

	/** A module's own menu entries (J1 MNU of its UIPopup) are in the main menu of its menu bar, not in another module's. */
	@Test
	public void menuBarShowsTheEntriesOfItsModule() throws Exception {
		File vFile = File.createTempFile("grid", ".xml");
		vFile.deleteOnExit();
		Files.write(vFile.toPath(), new String(Files.readAllBytes(new File(FILES + "clienti.xml").toPath()), "UTF-8").replace("<Griglia>",
				"<UIPopup><Oggetto Tipo=\"J1\" Parametro=\"MNU\" Codice=\"MODX\" Testo=\"Voce del modulo\" Exec=\"F(EXB;JA_00_31;STR.T64) P(VAL(x))\"/></UIPopup><Griglia>").getBytes("UTF-8"));
		UITabellaTablePanel vOwn = run("F(EXB;JA_00_00;XML.REA) 1(J1;PATHFILE;" + vFile + ")", UITabellaTablePanel.class);
		UITabellaTablePanel vOther = run("F(EXB;JA_00_00;XML.REA) 1(J1;PATHFILE;" + FILES + "clienti.xml)", UITabellaTablePanel.class);
		assertTrue(menuTexts(new UILoocupMenuBar(sFrame, vOwn)).contains("Voce del modulo"));
		assertFalse(menuTexts(new UILoocupMenuBar(sFrame, vOther)).contains("Voce del modulo"));
	}

	private static List<String> menuTexts(UILoocupMenuBar aBar) {
		List<String> vTexts = new java.util.ArrayList<String>();
		for (Component vC : aBar.getMenu(0).getMenuComponents()) {
			if (vC instanceof JMenu) {
				vTexts.add(((JMenu) vC).getText());
			}
		}
		return vTexts;
	}

	/** JA_00_39 shows a text file's lines one under the other, in rows as high in both tables of the grid. */
	@Test
	public void textFileShowsItsLinesOneUnderTheOther() throws Exception {
		UIGridXmlTablePanel vGrid = find(run("F(EXB;JA_00_39;FIL.REA) 1(J1;PATHFILE;" + FILES + "testo.txt)", UITabellaTablePanel.class), UIGridXmlTablePanel.class);
		JTable vFixed = vGrid.getFixedTable();
		String vText = ((JLabel) vFixed.prepareRenderer(vFixed.getCellRenderer(0, 0), 0, 0)).getText();
		assertTrue(vText, vText.contains("12/12/2026<br>Cliente: Rossi Spa<br>Articolo"));
		assertEquals(3 * vFixed.getRowHeight(), vGrid.getDataTable().getRowHeight(0));
	}

	/** A right click on a grid row that is not selected opens the popup of that row's object, and both tables select it; on a tree node, the node's object. */
	@Test
	public void rightClickOpensThePopupOfTheRowUnderTheMouse() throws Exception {
		File vFile = File.createTempFile("grid", ".xml");
		vFile.deleteOnExit();
		String vCol = "Tip=\"\" Lun=\"10\" IO=\"O\" Dpy=\"\" Fill=\"\"";
		Files.write(vFile.toPath(), ("<UiTelbetix><Griglia><Colonna Cod=\"CODICE\" Txt=\"Cliente\" Ogg=\"CNCLI\" " + vCol + "/><Colonna Cod=\"NOME\" Txt=\"Nome\" Ogg=\"\" " + vCol + "/><Colonna Cod=\"CITTA\" Txt=\"Citta\" Ogg=\"\" "
				+ vCol + "/></Griglia><Righe><Riga Fld=\"C101|Rossi|Brescia\"/><Riga Fld=\"C102|Bianchi|Milano\"/><Riga Fld=\"C103|Verdi|Bergamo\"/></Righe></UiTelbetix>").getBytes("UTF-8"));
		UIGridXmlTablePanel vGrid = find(run("F(EXB;JA_00_00;XML.REA) 1(J1;PATHFILE;" + vFile + ")", UITabellaTablePanel.class), UIGridXmlTablePanel.class);
		JTable vFixed = vGrid.getFixedTable();
		Rectangle vCell = vFixed.getCellRect(2, 0, true);
		SwingUtilities.invokeAndWait(() -> vFixed.dispatchEvent(new MouseEvent(vFixed, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
				vCell.x + 2, vCell.y + 2, 1, true, MouseEvent.BUTTON3)));
		assertEquals("C103", ((UIPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getOggetto().getCodice());
		assertEquals(2, vGrid.getDataTable().getSelectedRow());
		MenuSelectionManager.defaultManager().clearSelectedPath();
		// in a tree, the popup of the node's object
		JTree vTree = find(run("F(TRE;JA_00_05;LIS) 1(J1;PATHDIR;" + FILES + ")", UITreeModule.class), JTree.class);
		Rectangle vNode = vTree.getRowBounds(1);
		SwingUtilities.invokeAndWait(() -> vTree.dispatchEvent(new MouseEvent(vTree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
				vNode.x + 2, vNode.y + 2, 1, true, MouseEvent.BUTTON3)));
		String vCode = ((UIPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getOggetto().getCodice();
		assertTrue(vCode, vCode.endsWith("/" + vTree.getPathForRow(1).getLastPathComponent()));
		MenuSelectionManager.defaultManager().clearSelectedPath();
	}

	/** G53 lays the answer's print script out in a PDF and answers with the document's path. */
	@Test
	public void g53PrintsTheScriptIntoAPdf() throws Exception {
		String vText = new PdfTextExtractor(new PdfReader(answeredFile(read("G53", "g53.xml"), ".pdf"))).getTextFromPage(1);
		assertTrue(vText, vText.contains("BOLLA DI CONSEGNA N. 125") && vText.contains("Totale colli: 2"));
	}

	/** The send module mails the answer's message (kept as an .eml file) when it is built, with no panel. */
	@Test
	public void sendMailsTheAnswersMessage() throws Exception {
		javax.mail.internet.MimeMessage vMsg;
		try (java.io.InputStream vIn = new java.io.FileInputStream(answeredFile(read("SND", "send.xml"), ".eml"))) {
			vMsg = new javax.mail.internet.MimeMessage(javax.mail.Session.getInstance(new java.util.Properties()), vIn);
		}
		assertEquals(2, vMsg.getRecipients(javax.mail.Message.RecipientType.TO).length);
		assertEquals("Conferma ordine 125", vMsg.getSubject());
		javax.mail.Multipart vParts = (javax.mail.Multipart) vMsg.getContent();
		assertEquals("web.html", vParts.getBodyPart(1).getFileName());
	}

	/** Runs aFun from the main window and gives the file (ending with aSuffix) named by the event's answer. */
	static String answeredFile(String aFun, String aSuffix) throws Exception {
		final BlockingQueue<String> vAnswer = new ArrayBlockingQueue<String>(1);
		GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(sFrame).getGuiEvent(aFun);
		vEvent.addGuiEventFinishedListener((aEvent, aResponse) -> vAnswer.offer(String.valueOf(aResponse)));
		sFrame.guiActionRequested(vEvent);
		Matcher vPath = Pattern.compile("[^\";(|]*\\" + aSuffix).matcher(vAnswer.poll(30, TimeUnit.SECONDS));
		assertTrue(vPath.find());
		return vPath.group();
	}

	/** With the console, the start shows the base module, which lists the window of the first module. */
	@Test
	public void consoleListsTheFirstModuleWindow() throws Exception {
		java.lang.reflect.Method vStart = MainGuiFrame.class.getDeclaredMethod("callFirstFuncion", String.class, org.dom4j.Document.class);
		vStart.setAccessible(true);
		boolean vConsole = MainGuiFrame.WITH_CONSOLE;
		MainGuiFrame.WITH_CONSOLE = true;
		try {
			vStart.invoke(sFrame, read("GRF", "graph.xml"), org.dom4j.DocumentHelper.parseText("<UiTelbetix/>"));
			JTable vWindows = find(waitFor(UIBaseModule.class), JTable.class);
			waitFor(UIGraphModule.class);
			boolean vListed = false;
			for (int i = 0; i < 50 && !vListed; i++) {
				Thread.sleep(100);
				for (int vRow = 0; vRow < vWindows.getRowCount(); vRow++) {
					vListed |= "GRAPH_MODULE".equals(vWindows.getValueAt(vRow, 1)) && "Distinta base".equals(vWindows.getValueAt(vRow, 2));
				}
			}
			assertTrue(vListed);
		} finally {
			MainGuiFrame.WITH_CONSOLE = vConsole;
		}
	}

	/** The workflow net is drawn with its places and transitions where the script puts them, a done transition in green. */
	@Test
	public void workflowDrawsTheNetOfTheScript() throws Exception {
		LoocupWFDManager vNet = run("F(INT;JA_00_00;XML.RUN) 1(J1;PATHFILE;" + FILES + "workflow.xml)", UIWorkflowDesignModule.class).getWFDManager();
		java.awt.Rectangle vBounds = vNet.getDrawing().getBounds().getBounds();
		assertTrue(vBounds.toString(), vBounds.width >= 780 && vBounds.height >= 280);
		BufferedImage vImage = new BufferedImage(vBounds.width, vBounds.height, BufferedImage.TYPE_INT_RGB);
		vNet.getDrawing().draw(vImage.createGraphics());
		assertEquals(0xC8F0C8, vImage.getRGB(250, 100) & 0xFFFFFF);
		assertEquals(0xFFFFFF, vImage.getRGB(590, 260) & 0xFFFFFF);
		assertEquals(0x000000, vImage.getRGB(590, 235) & 0xFFFFFF);
	}
}
