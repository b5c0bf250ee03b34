/*
 * Builds a module panel that shows a plan either as a Gantt chart or as a plain tree table, driven
 * by one XML document. The document is either the one handed in or, when the module has no static
 * XML, text fetched through UIXmlProvider and parsed here. Titles come from /Base/Service, and the
 * function code then picks one branch: the *GNTDIB, *GNTRIS and *GNTTEST prefixes each build a
 * different sheet inside a DjtGanttChart stored in iChart, and any other code builds a
 * UIGanttTable stored in iTable. The function-key and Ctrl handlers test iChart to decide which of
 * the two widgets they open, close or repaint. The panel also lists its enabled fixed keys and its
 * custom Ctrl shortcuts to the host frame.
 */
package Telbetix.smeui.uigantt;

import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UIAbstractAction;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.CustomActionKeyFunction;
import Telbetix.smeui.uimainmodule.FunctionKeyObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.XMLErrorEvent;
import Telbetix.smeui.uischeduler.graphics.UIGanttMouseWheelListener;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtGanttChart;
import com.dlsc.djt.gantt.DjtGanttToolBar;
import com.dlsc.djt.gantt.DjtSheet;
import com.dlsc.djt.gantt.action.DjtAlignLeftAction;
import com.dlsc.djt.gantt.action.DjtAlignRightAction;
import com.dlsc.djt.gantt.action.DjtAnnotationAction;
import com.dlsc.djt.gantt.action.DjtArrowAction;
import com.dlsc.djt.gantt.action.DjtColorLegendAction;
import com.dlsc.djt.gantt.action.DjtGridAction;
import com.dlsc.djt.gantt.action.DjtMoveAction;
import com.dlsc.djt.gantt.action.DjtPrintAction;
import com.dlsc.djt.gantt.action.DjtRedoAction;
import com.dlsc.djt.gantt.action.DjtResizeAction;
import com.dlsc.djt.gantt.action.DjtSelectAllAction;
import com.dlsc.djt.gantt.action.DjtSeparatorAction;
import com.dlsc.djt.gantt.action.DjtUndoAction;
import com.dlsc.djt.table.DjtCategory;
import com.dlsc.djt.table.DjtTableEntry;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Module panel whose content is fixed once, in the constructor; the later handlers only change
 * what is open, visible or in which mode the diagram panel works.
 */
public class UIGanttNew extends AbstractModulePanel
{

	private static final long serialVersionUID = 1L;

	JScrollBar iVerticalScrollBar = new JScrollBar();

	BorderLayout borderLayout1 = new BorderLayout();

	/**
	 * Main title from the Service node's Titolo1 attribute; getTitolo1 turns a missing value into
	 * an empty string.
	 */
	String iTitolo1 = null;
	
	String iTitolo2 = null;

	DjtTableEntry iRootEntry;
	
	DjtDiagram iRootDiagram;

	int iNrOfColumns;
	
	/**
	 * Set only in the fallback branch of the constructor, so it is null whenever iChart is set.
	 */
	UIGanttTable iTable = null;
	
	/**
	 * Set only in the three *GNT sheet branches; a null value here makes the key handlers fall
	 * back to iTable.
	 */
	DjtGanttChart iChart = null;
	
	/**
	 * Filled by buildViews; stays null when that method collects no view.
	 */
	UIGanttView[] iViews = null;
	
	UIGanttFunctionDefinition[] iFunDef = null;
	
	String[][] iData = null;
	
	static Hashtable<String, String> iPredefindedFunction = new Hashtable<String, String>();

	/**
	 * Wraps the plain table with a horizontal bar only; vertical scrolling goes through a separate
	 * bar placed EAST.
	 */
	private JScrollPane iTableHorizontalScrollPanel;

	public UIGanttNew(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument)
	{
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		
		// A failure while setting the layout is only logged, and construction continues with the
		// default layout.
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			LogManager.error(e);
		}

		// Starts the timer whose partial readings are printed after each build step below.
		Chronograph.start();
		
		// Without static XML the input structure gets its message and program fields set to FUN
		// and TRE before it is passed to readXml; otherwise the given document is used as is.
		if (!hasStaticXML())
		{
			aFunInputStructure.setMessaggio("FUN");
			aFunInputStructure.setProgramma("TRE");
			
			String vXml = UIXmlProvider.readXml(iMainFrame, aFunInputStructure);

			Chronograph.printPartialTime("tempo di lettura");

			try
			{
				iXMLDocument = DocumentHelper.parseText(vXml);
			}
			catch (DocumentException exc)
			{
				// On a parse error the raw text goes to the main frame in an XMLErrorEvent and the
				// constructor returns early, so no chart or table is added and both iChart and
				// iTable stay null.
				XMLErrorEvent vEvt = new XMLErrorEvent(this, vXml);
				getMainFrame().guiActionRequested(vEvt);
				
				return;
			}
		}
		else
		{
			iXMLDocument = aXmlDocument;
		}

		Chronograph.printPartialTime("tempo di parsing");

		Element vServiceNode = (Element) iXMLDocument.selectSingleNode("/Base/Service");
		iTitolo1 = vServiceNode.attributeValue("Titolo1");
		iTitolo2 = vServiceNode.attributeValue("Titolo2");
		
		String vFunzione = getFunInputStructure().getFunzione();
		
		// Prefixes are tested in order and the first match wins; any code matching none of the
		// three falls through to the tree table at the end.
		if (StringUtility.startsWith(vFunzione, "*GNTDIB", true))
		{
			UIGanttSheet vSheet = new UIGanttSheet("test", iMainFrame, iXMLDocument);
			vSheet.setTableCategory();
			
			Chronograph.printPartialTime("costruzione struttura tabella");

			Element vRootElem = iXMLDocument.getRootElement();
			String vTxt = vRootElem.attributeValue("Testo");
			// The root diagram is labelled with the root element's Testo attribute, filled from
			// that element by buildDiagram, then added to the sheet together with an entry of the
			// same name.
			iRootDiagram = new DjtDiagram(vTxt);
			vSheet.buildDiagram(vRootElem, iRootDiagram);

			Chronograph.printPartialTime("costruzione diagrammi");

			vSheet.addDiagram(iRootDiagram);
			vSheet.addEntryName(vTxt);

			Chronograph.printPartialTime("aggiunta diagrammi");

			// apre ricorsivamente la prima entry

			DjtTableEntry[] vEntrys = vSheet.getTable().getEntries();
			// Opens only the first top-level entry, fully, before the chart exists.
			vSheet.getTable().openRecursivelyFF(vEntrys[0]);
			vSheet.getTable().repaintTable();

			Chronograph.printPartialTime("apertura tabella ");

			// recupera date minima e massima del piano
			// grafici (diagrams)

			vSheet.getTimeLine().setEarliestTime(vSheet.getEarliestTime());
			// The time line runs from the sheet's earliest to its latest time, and the current
			// time is set to the earliest, so the view opens on the start of the plan.
			vSheet.getTimeLine().setLatestTime(vSheet.getLatestTime());
			vSheet.getTimeLine().setCurrentTime(vSheet.getEarliestTime());

			// The chart is built only after the sheet is filled and its time line bounded, then
			// shown in the centre.
			iChart = new DjtGanttChart(vSheet);

			// visualizza annotazioni e festivita' nei diagrams
			vSheet.getDiagramPanel().showAnnotations(true);
			vSheet.getDiagramPanel().showWeekends(true);

			add(iChart, BorderLayout.CENTER);
		}
		else if (StringUtility.startsWith(vFunzione, "*GNTRIS", true))
		{
			Calendar vStartPeriod = UIGanttUtil.getStartPeriod(iXMLDocument);
			Calendar vStopPeriod = UIGanttUtil.getStopPeriod(iXMLDocument);
			// passo di un giorno in millisecondi
			UIResourceSheet vSheet = new UIResourceSheet("risorse test", vStartPeriod, vStopPeriod, 86400000L, iMainFrame, iXMLDocument);

			// The Name column is renamed Oggetto only when the sheet's table has such a category.
			if (vSheet.getTable().getCategory("Name") != null)
				vSheet.getTable().getCategory("Name").setName("Oggetto");

			// Diagrams are built from the sheet's own period and document before the chart wraps
			// it.
			vSheet.buildDiagrams();
			iChart = new DjtGanttChart(vSheet);

			// visualizza annotazioni e festivita' nei diagrams
			vSheet.getDiagramPanel().showAnnotations(true);
			vSheet.getDiagramPanel().showWeekends(true);

			// setta il livello della griglia verticale
			// (giornaliero, settimanale, mensile, ecc.)
			vSheet.getTimeLine().setGridLevel(3);

			add(iChart, BorderLayout.CENTER);
		}
		else if (StringUtility.startsWith(vFunzione, "*GNTTEST", true))
		{
			// Same setup as the resource branch but with a test sheet that takes no period or
			// step.
			UIGanttSheetTest vSheet = new UIGanttSheetTest("risorse test", iMainFrame, iXMLDocument);
			if (vSheet.getTable().getCategory("Name") != null)
				vSheet.getTable().getCategory("Name").setName("Oggetto");

			iChart = new DjtGanttChart(vSheet);

			// visualizza annotazioni e festivita' nei diagrams
			vSheet.getDiagramPanel().showAnnotations(true);
			vSheet.getDiagramPanel().showWeekends(true);

			// setta il livello della griglia verticale
			// (giornaliero, settimanale, mensile, ecc.)
			vSheet.getTimeLine().setGridLevel(3);

			add(iChart, BorderLayout.CENTER);
		}
		else
		{
			// Fallback tree table: categories are derived from the table's own columns, and Name
			// becomes Oggetto when present.
			iTable = new UIGanttTable(iMainFrame, iXMLDocument, 0);
			iTable.setCategories(UIGanttUtil.getCategories(iTable.getColumns()));
			if (iTable.getCategory("Name") != null) iTable.getCategory("Name").setName("Oggetto");
			
			Element vRootObj = (Element) iXMLDocument.selectSingleNode("/Base");
			
			String vTxt = vRootObj.attributeValue("Testo");
			
			iRootEntry = new DjtTableEntry(vTxt);
			
			// The whole /Base subtree is loaded under one root entry labelled with the Base Testo
			// attribute, then that entry is added to the table.
			iTable.buildEntry(vRootObj, iRootEntry, null);
			iTable.addEntry(iRootEntry);
			
			iTable.setAutomaticOptimizeWidth(true);
			iTable.setSmoothScrollingEnabled(true);

			// The listener gets the column list and the column-zero object so it can read the row
			// an event refers to.
			iTable.addTableListener(new UIGanttTableAdapter(iMainFrame, iTable.getColumns(), iTable.getObjColZero()));
			
			JScrollBar vScrollBar = new JScrollBar(JScrollBar.VERTICAL);
			// The table is handed an external vertical bar, which is why the scroll pane below
			// turns its own vertical bar off.
			iTable.setScrollBar(vScrollBar);
			
			iTableHorizontalScrollPanel = new JScrollPane(iTable, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			add(iTableHorizontalScrollPanel, BorderLayout.CENTER);
			add(vScrollBar, BorderLayout.EAST);
			
			// The root is opened only after the table and its bars are in the panel.
			iTable.open(iRootEntry);
			
			iTable.addMouseWheelListener(new UIGanttMouseWheelListener(iTable));
			
		}

		// Restores the default cursor on the main frame once the content is built.
		CursorUtility.setDefaultCursor(getMainFrame());
	}

	@Override
	public String getTitolo1()
	{
		// Never returns null, so callers can show the title directly.
		return iTitolo1 != null ? iTitolo1 : "";
	}

	@Override
	public String getTitolo2()
	{
		return iTitolo2 != null ? iTitolo2 : "";
	}

	@Override
	public boolean isMenuModule() {
		return true;
	}
	
	@Override
	public String getModuleCode() {
		return "GANTT_MODULE";
	}
	
	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
	}
	
	@Override
	public void functionF9Performed()
	{
		// F9 opens one level: in chart mode the first selected diagram, or, when there is no
		// selection, every top-level entry from last to first; in table mode every top-level entry
		// through openFF with true.
		if (iChart != null)
		{
			// chart, espandi il primo dei diagrams
			// selezionati o tutte le entries
			if (iChart.getSheet().getSelectedDiagrams() != null)
			{
				DjtDiagram[] vDiagrams = iChart.getSheet().getSelectedDiagrams();
				iChart.getSheet().getTable().open(vDiagrams[0]);
			}
			else
			{
				DjtTableEntry[] vEntries = iChart.getSheet().getTable().getEntries();
				
				for (int i = vEntries.length - 1; i >= 0; i--) iChart.getSheet().getTable().open(vEntries[i]);
			}
			
			// Both the sheet's table and the chart are invalidated and repainted so the new open
			// state shows at once.
			iChart.getSheet().getTable().invalidate();
			iChart.getSheet().getTable().repaintTable();
			
			iChart.invalidate();
			iChart.repaint();
		}
		else
		{
			// apre tutto il primo livello
			DjtTableEntry[] vEntries = iTable.getEntries();
			
			for (int i = vEntries.length - 1; i >= 0; i--) iTable.openFF(vEntries[i], true);
			
			iTable.invalidate();
			iTable.repaintTable();
		}
	}
	
	@Override
	public void functionF10Performed()
	{
		// F10 opens every top-level entry recursively, in order, in whichever widget is present.
		if (iChart != null)
		{
			// chart, espandi tutti i
			// diagrams (annidati)
			DjtTableEntry[] vEntries = iChart.getSheet().getTable().getEntries();
			
			for (int i = 0; i < vEntries.length; i++) iChart.getSheet().getTable().openRecursively(vEntries[i]);
			
			iChart.getSheet().getTable().invalidate();
			iChart.getSheet().getTable().repaintTable();
			
			iChart.invalidate();
			iChart.repaint();
		}
		else
		{
			// apre tutti i livelli
			DjtTableEntry[] vEntries = iTable.getEntries();
			
			for (int i = 0; i < vEntries.length; i++) iTable.openRecursivelyFF(vEntries[i]);
			
			iTable.invalidate();
			iTable.repaintTable();
		}
	}

	@Override
	public void functionF11Performed()
	{
		// F11 closes everything: closeAll on the chart's table, or closing from the root of the
		// plain table.
		if (iChart != null)
		{
			// chart, chiudi tutti i diagrams
			iChart.getSheet().getTable().closeAll();

			iChart.getSheet().getTable().invalidate();
			iChart.getSheet().getTable().repaintTable();

			iChart.invalidate();
			iChart.repaint();
		}
		else
		{
			// chiude tutto
			iTable.close(iTable.getRoot());
			iTable.repaintTable();
		}
	}
	
	@Override
	public void functionF12Performed()
	{
		// Only delegates to the inherited handling.
		super.functionF12Performed();
	}
	
	/**
	 * Opens the first entry recursively and shows every column. This is chart-only and does nothing
	 * while iChart is null; it is non-null only for the *GNT sheet branches.
	 */
	public void functionCTRL_TPerformed()
	{
		if (iChart == null) return;
		DjtTableEntry[] vEntries = iChart.getSheet().getTable().getEntries();
		iChart.getSheet().getTable().openRecursively(vEntries[0]);
		DjtCategory[] vCategs = iChart.getSheet().getTable().getCategories();
		
		for (int i = 0; i < vCategs.length; i++)
		{
			vCategs[i].setVisible(true);
		}
		
		iChart.getSheet().getTable().invalidate();
		iChart.getSheet().getTable().repaintTable();
		
		iChart.invalidate();
		iChart.repaint();
	}
	
	public void functionCTRL_GPerformed()
	{
		// Hides every column, then opens the first entry recursively, so only the diagram side
		// stays in view.
		if (iChart == null) return;
		DjtCategory[] vCategs = iChart.getSheet().getTable().getCategories();
		
		for (int i = 0; i < vCategs.length; i++)
		{
			vCategs[i].setVisible(false);
		}
		
		DjtTableEntry[] vEntries = iChart.getSheet().getTable().getEntries();
		iChart.getSheet().getTable().openRecursively(vEntries[0]);
		
		iChart.getSheet().getTable().invalidate();
		iChart.getSheet().getTable().repaintTable();
		
		iChart.invalidate();
		iChart.repaint();
	}
	
	public void functionCTRL_OPerformed()
	{
		// Like Ctrl+T, except that only the category at index 0 stays visible and all others are
		// hidden.
		if (iChart == null) return;
		DjtTableEntry[] vEntries = iChart.getSheet().getTable().getEntries();
		iChart.getSheet().getTable().openRecursively(vEntries[0]);
		DjtCategory[] vCategs = iChart.getSheet().getTable().getCategories();
		
		for (int i = 0; i < vCategs.length; i++)
		{
			if (i == 0)
				vCategs[i].setVisible(true);
			else vCategs[i].setVisible(false);
		}
		
		iChart.getSheet().getTable().invalidate();
		iChart.getSheet().getTable().repaintTable();
		
		iChart.invalidate();
		iChart.repaint();
	}
	
	public void functionCTRL_FPerformed()
	{
		// Shows the filter only when the chart's sheet is a UIGanttSched; in every other case the
		// key does nothing.
		if (iChart != null && iChart.getSheet() instanceof UIGanttSched)
		{
			((UIGanttSched) iChart.getSheet()).getFilter().show();
		}
	}
	
	/**
	 * Opens the first entry recursively and keeps visible only the categories at indexes 0, 11, 12
	 * and 13, hiding all others.
	 */
	@Override
	public void functionF16Performed()
	{
		DjtTableEntry[] vEntries = iChart.getSheet().getTable().getEntries();
		iChart.getSheet().getTable().openRecursively(vEntries[0]);
		DjtCategory[] vCategs = iChart.getSheet().getTable().getCategories();
		
		for (int i = 0; i < vCategs.length; i++)
		{
			if (i == 0 || i == 13 || i == 12 || i == 11)
				vCategs[i].setVisible(true);
			else vCategs[i].setVisible(false);
		}
		
		iChart.getSheet().getTable().invalidate();
		iChart.getSheet().getTable().repaintTable();
		
		iChart.invalidate();
		iChart.repaint();
	}
	
	/**
	 * The CTRL key is routed to the F7 handling.
	 */
	@Override
	public void functionCTRLPerformed() {
		functionF7Performed();
	}

	/**
	 * Each listed key is mapped to true, with its label looked up through LangManager by message
	 * key; CTRL uses the literal label CTRL.
	 */
	@Override
	public Hashtable<FunctionKeyObject, Boolean> getAddedFixFunctionActivationHash() {
		Hashtable<FunctionKeyObject, Boolean> vFixedFunctionMap = new Hashtable<FunctionKeyObject, Boolean>();
		
		vFixedFunctionMap.put(new FunctionKeyObject(F01_KEY, LangManager.getMessage("LAB.0177")), new Boolean(true));
		vFixedFunctionMap.put(new FunctionKeyObject(F03_KEY, LangManager.getMessage("LAB.0010")), new Boolean(true));
		vFixedFunctionMap.put(new FunctionKeyObject(F05_KEY, LangManager.getMessage("LAB.0011")), new Boolean(true));
		vFixedFunctionMap.put(new FunctionKeyObject(F09_KEY, LangManager.getMessage("LAB.0017")), new Boolean(true));
		vFixedFunctionMap.put(new FunctionKeyObject(F10_KEY, LangManager.getMessage("LAB.0016")), new Boolean(true));
		vFixedFunctionMap.put(new FunctionKeyObject(F11_KEY, LangManager.getMessage("LAB.0006")), new Boolean(true));
		vFixedFunctionMap.put(new FunctionKeyObject(F12_KEY, LangManager.getMessage("LAB.0015")), new Boolean(true));
		vFixedFunctionMap.put(new FunctionKeyObject(F20_KEY, LangManager.getMessage("LAB.0019")), new Boolean(true));
		vFixedFunctionMap.put(new FunctionKeyObject(CTRL_KEY,"CTRL"), new Boolean(true));
		vFixedFunctionMap.put(new FunctionKeyObject(ENTER_KEY,LangManager.getMessage("LAB.0018")), new Boolean(true));
		return vFixedFunctionMap;
	}
	
	/**
	 * Ctrl+T, G, O and F are always added; the boolean passed to getKeyStroke makes each stroke
	 * fire on key release rather than on press.
	 */
	@Override
	public ArrayList<CustomActionKeyFunction> getAddedCustomActionList() {
		ArrayList<CustomActionKeyFunction> vRetTable = new ArrayList<CustomActionKeyFunction>();
		
		KeyStroke vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK, true);
		FunctionKeyObject vButtonKey = new FunctionKeyObject(vStroke,LangManager.getMessage("LAB.0141"));
		UIAbstractAction vAction = new UIAbstractAction(this) {
			private static final long serialVersionUID = 1L;
			@Override
			public void performLoocupAction() {
				functionCTRL_TPerformed();
			}
		};
		vRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
		

		vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK, true);
		vButtonKey = new FunctionKeyObject(vStroke,LangManager.getMessage("LAB.0142"));
		vAction = new UIAbstractAction(this) {
			private static final long serialVersionUID = 1L;
			@Override
			public void performLoocupAction() {
				functionCTRL_GPerformed();
			}
		};
		vRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
		
		vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK, true);
		vButtonKey = new FunctionKeyObject(vStroke,LangManager.getMessage("LAB.0143"));
		vAction = new UIAbstractAction(this) {
			private static final long serialVersionUID = 1L;
			@Override
			public void performLoocupAction() {
				functionCTRL_OPerformed();
			}
		};
		vRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
		
		vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK, true);
		vButtonKey = new FunctionKeyObject(vStroke,LangManager.getMessage("LAB.0144"));
		vAction = new UIAbstractAction(this) {
			private static final long serialVersionUID = 1L;
			@Override
			public void performLoocupAction() {
				functionCTRL_FPerformed();
			}
		};
		vRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
		
		// Exact match on the whole function code, unlike the prefix tests in the constructor, so
		// only *GNTSCH gets the three mode shortcuts.
		if ("*GNTSCH".equals(iFunInputStructure.getFunzione())) {
			// Selection mode
			vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, true);
			vButtonKey = new FunctionKeyObject(vStroke,LangManager.getMessage("LAB.0145"));
			vAction = new UIAbstractAction(this) {
				private static final long serialVersionUID = 1L;
				@Override
				public void performLoocupAction() {
					if (iChart == null) return;
					// Each mode shortcut sets a numeric diagram-panel mode and shows the same
					// label in the status bar; with no chart it returns before changing anything.
					iChart.getSheet().getDiagramPanel().setMode(0);
					iMainFrame.setTextStatusBarLabel(LangManager.getMessage("LAB.0145"));
				}
			};
			vRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));

			// Multiple mode
			vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK, true);
			vButtonKey = new FunctionKeyObject(vStroke,LangManager.getMessage("LAB.0146"));
			vAction = new UIAbstractAction(this) {
				private static final long serialVersionUID = 1L;
				@Override
				public void performLoocupAction() {
					if (iChart == null) return;
					iChart.getSheet().getDiagramPanel().setMode(3);
					iMainFrame.setTextStatusBarLabel(LangManager.getMessage("LAB.0146"));
				}
			};
			vRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));

			// Relationship mode
			vStroke = KeyStroke.getKeyStroke( KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK, true);
			vButtonKey = new FunctionKeyObject(vStroke,LangManager.getMessage("LAB.0147"));
			vAction = new UIAbstractAction(this) {
				private static final long serialVersionUID = 1L;
				@Override
				public void performLoocupAction() {
					if (iChart == null) return;
					iChart.getSheet().getDiagramPanel().setMode(4);
					iMainFrame.setTextStatusBarLabel(LangManager.getMessage("LAB.0147"));
				}
			};
			vRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));
		}
		
		return vRetTable;
	}
	
	/**
	 * Builds the list of views from the document: with no Vista attribute on the root a single
	 * view is made from Griglia plus the first available Vista, otherwise one view per Vista
	 * element.
	 */
	private void buildViews()
	{
		if (iXMLDocument == null) return;
		
		String vMasterView = iXMLDocument.getRootElement().attributeValue("Vista");
		Vector v = new Vector(0, 1);
		
		if (StringUtility.isEmptyString(vMasterView)) 
		{
			Element vGridElem = (Element) iXMLDocument.selectSingleNode("/Base/Griglia");
			Element vViewElem =   (Element) iXMLDocument.selectSingleNode("/Base/Viste/Vista");
			// When the document has no Vista under /Base/Viste, the first Vista from the
			// configuration file is used instead; the view is created even if both are missing.
			if (vViewElem==null) {
				 List vViewList =getViewList() ;
				 if (vViewList!=null && !vViewList.isEmpty()) {
					 vViewElem	= (Element) vViewList.get(0);
				 }
			}
			UIGanttView vView = new UIGanttView("", "", vGridElem, vViewElem);
			v.addElement(vView);
		}
		else
		{
			Element vGridElem = (Element) iXMLDocument.selectSingleNode("/Base/Griglia");
			List vViewList = iXMLDocument.selectNodes("/Base/Viste/Vista");
			// An empty or absent view list in the document is replaced by the list read from the
			// configuration file.
			if (vViewList==null || vViewList.isEmpty()) {
				vViewList =getViewList() ;
			}
			
			for (int i = 0; i < vViewList.size(); i++)
			{
				Element vViewElem = (Element) vViewList.get(i);
				UIGanttView vView = new UIGanttView("", "", vGridElem, vViewElem);
				v.addElement(vView);
			}
		}
		
		// Reset first, so a call that collects no views leaves iViews null rather than an empty
		// array.
		iViews = null;
		if (v.size() > 0)
		{
			iViews = new UIGanttView[v.size()];
			v.copyInto(iViews);
		}
	}
	
	@SuppressWarnings("unchecked")
	private List getViewList() {
		List vViewList = null;
		String vBasePath = "Loocup_Conf/GANTT/";
		String vFileName = FileUtility.validateStringAsPath(iFunInputStructure.getFunzione(), "_") ;
		File vFile = FileUtility.getFile(vBasePath+vFileName+".xml");
		String vView = null;
		if (FileUtility.fileExists(vFile)) {
			vView = FileUtility.readFileInVar(vFile);
		}
		else {
			vFile = FileUtility.getFile(vBasePath+"Base.xml");
			if (FileUtility.fileExists(vFile)) {
				vView = FileUtility.readFileInVar(vFile);
			}
		}
		try {
			 // Any parse failure, including having no file text to parse, is swallowed and the
			 // method returns null.
			 Document vDoc = DocumentHelper.parseText(vView);
			 vViewList = vDoc.getRootElement().elements("Vista") ;
		}
		catch (Exception e) {
			
		}
		return vViewList;
		
	}

	private void buildFunctions()
	{
	}
	
	/**
	 * Registers the editing, alignment, view and print actions on the sheet in toolbar order, with
	 * separators between groups, and only then creates the toolbar and places it NORTH.
	 */
	private void addStandardToolbar(DjtGanttChart aChart)
	{
		DjtSheet vSheet = aChart.getSheet();
		vSheet.addAction(new DjtUndoAction());
		vSheet.addAction(new DjtRedoAction());
		vSheet.addAction(new DjtSeparatorAction());
		vSheet.addAction(new DjtArrowAction());
		vSheet.addAction(new DjtMoveAction());
		vSheet.addAction(new DjtResizeAction());
		vSheet.addAction(new DjtSeparatorAction());
		vSheet.addAction(new DjtAlignLeftAction());
		vSheet.addAction(new DjtAlignRightAction());
		vSheet.addAction(new DjtSelectAllAction());
		vSheet.addAction(new DjtGridAction());
		vSheet.addAction(new DjtAnnotationAction());
		vSheet.addAction(new DjtColorLegendAction());
		vSheet.addAction(new DjtSeparatorAction());
		vSheet.addAction(new DjtPrintAction());
		DjtGanttToolBar vTool = new DjtGanttToolBar(aChart);
		add(vTool, BorderLayout.NORTH);
	}
}
